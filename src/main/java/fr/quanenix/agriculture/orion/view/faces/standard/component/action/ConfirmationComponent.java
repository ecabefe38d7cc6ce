package fr.quanenix.agriculture.orion.view.faces.standard.component.action;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.UIComponent;

/**
 * Base class for confirmation children of an action component. Each subclass chooses which handler
 * it sets on the Action.
 */
public abstract class ConfirmationComponent extends AbstractBaseComponent {

    public void initializeController() {
        //Rien à faire
    }

    /**
     * Applique l'ensemble des attributs au parent, comme le label, la confirmation, etc.
     * @param action action associée au composant
     */
    protected void applyConfirmationToParent(final Action action) {
        final UIComponent parent = this.getParent();
        // Nothing happens unless the direct parent is an action component. Otherwise the Action is
        // left unchanged.
        if (parent instanceof AbstractActionComponent) {
            this.initializeConfirmationHandler(action);
        }
    }

    /**
     * Renseigne le confirmation handler associé à l'action.
     * @param action action associée au composant
     */
    protected abstract void initializeConfirmationHandler(Action action);
}

package fr.quanenix.agriculture.orion.view.faces.standard.component.action;

import javax.faces.component.FacesComponent;
import javax.faces.component.UICommand;
import javax.faces.component.html.HtmlCommandLink;

/**
 * Composant pour des actions affichées comme des liens.
 * 
 */
@FacesComponent(value = "orion.component.Clickable")
public class ClickableComponent extends AbstractActionComponent {

    /**
     * Crée le composant de la commande.
     * @return commande
     */
    @Override
    protected UICommand createCommandComponent() {
        // The command is rendered as a link rather than a button. It is registered as a facet the
        // same way.
        final UICommand command = new HtmlCommandLink();
        command.setId(this.generateIdForCommand());
        this.getFacets().put(command.getId(), command);
        return command;
    }

    /**
     * Retourne l'infobulle comme libellé.
     * @return libellé
     */
    public String getLabel() {
        // A link has no label of its own, so the tooltip text is used as its label.
        return this.getTooltip();
    }

}

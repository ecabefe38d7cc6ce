package fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.action.navigation.CanSelectPanel;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ClickableComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UICommand;
import javax.faces.event.ActionListener;

/**
 * Onglet cliquable permettant le changement d'onglet soit par action liée au tabbedPane
 * ou bien une action libre.
 * 
 * Si l'action associée implémente l'interface CanSelectPanel, l'utilisateur gère lui-même
 * la transition afin de changer de panneau si l'action associée au composant devient
 * invalide.
 * 
 * Dans ce cas, il doit implémenter cette interface et, s'il réussit, renvoyer le panneau
 * désiré.
 * 
 */
@FacesComponent("orion.component.ClickableTab")
public class ClickableTabComponent extends ClickableComponent {

	/**
	 * Implémentation des différentes propriétés possibles sur le composant.
	 * 
	 */
	public enum PropertyKeys {

		/**
		 * ID du panneau que déclenche cet onglet.
		 * 
		 * La valeur à renseigner peut être un id statique du type 'panelId-01'.
		 */
		target;
	}

	public String getTarget() {
		return (String) getStateHelper().eval(PropertyKeys.target);
	}

	public void setTarget(String target) {
		getStateHelper().put(PropertyKeys.target, target);
	}

	@Override
	protected void applyActionListenerToCommandComponent(UICommand uiCommand) {
		// The tab listener is added after the listeners applied by the parent class.
		super.applyActionListenerToCommandComponent(uiCommand);
		applyTabControlActionListenerToCommandComponent(uiCommand);
	}

	/**
	 * Adds the tab listener only if none is present, so applying listeners again never selects the
	 * tab twice for one click.
	 */
	protected final void applyTabControlActionListenerToCommandComponent(UICommand uiCommand) {
		for (ActionListener addedListener : uiCommand.getActionListeners()) {
			if (addedListener instanceof ClickableTabActionListener) {
				return;
			}
		}
		uiCommand.addActionListener(new ClickableTabActionListener());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void applyAttributesToCommandAndAction(Action action) {
		super.applyAttributesToCommandAndAction(action);
		applyAttributesToCanSelectPanel(action);
	}

	/**
	 * Passes the target panel id to a CanSelectPanel action so the action can select that panel
	 * itself. Other actions are left untouched.
	 */
	protected void applyAttributesToCanSelectPanel(Action action) {
		if (action instanceof CanSelectPanel) {
			CanSelectPanel panelSelectionAction = (CanSelectPanel) action;
			panelSelectionAction.setPanelId(getTarget());
		}
	}

	/**
	 * When this returns true, ClickableTabActionListener leaves the selection to the action and
	 * changes nothing.
	 */
	public boolean useCanSelectPanelAction() {
		Action action = getAction();
		boolean canSelectPanelAction = (action instanceof CanSelectPanel);
		return canSelectPanelAction;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected UICommand createCommandComponent() {
		return super.createCommandComponent();
	}

}

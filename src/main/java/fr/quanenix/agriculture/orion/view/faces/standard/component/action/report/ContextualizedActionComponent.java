/*
 * Extends the dropdown action component with a contextId property kept in JSF state, copying it
 * onto the command component's attributes and onto created actions that implement ContextHolder.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.action.report;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.ContextHolder;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownActionComponent;

import javax.faces.component.UICommand;

public class ContextualizedActionComponent extends DropdownActionComponent {
	protected static enum PropertyKeys {
		contextId
	}

	public String getContextId() {
		return (String) getStateHelper().eval(PropertyKeys.contextId);
	}

	public void setContextId(final String $contextId) {
		getStateHelper().put(PropertyKeys.contextId, $contextId);
	}

	@Override
	protected void applyAttributesToCommandAndAction(final Action $action) {
		final UICommand commandComponent = getCommandComponent();

		// Only a non-null id is copied, under the key contextId, and this happens before the
		// parent's attribute handling runs.
		if (getContextId() != null) {
			commandComponent.getAttributes().put(PropertyKeys.contextId.toString(), getContextId());
		}

		super.applyAttributesToCommandAndAction($action);
	}

	@Override
	protected Action createAction() {
		final Action action = super.createAction();

		// Actions that are not a ContextHolder are returned untouched; a holder receives the id
		// even when it is null.
		if (action instanceof ContextHolder) {
			final ContextHolder contextHolder = (ContextHolder) action;
			contextHolder.setContextId(getContextId());
		}

		return action;
	}
}

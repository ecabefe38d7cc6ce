/*
 * Makes a dropdown action also toggle an expandable target. When the parent wires its listeners
 * onto the command component, a single ToggleExpandableTargetActionListener is added after them.
 * The id of the target is kept in the component's state helper.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.action.navigation.expand;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownActionComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.event.ToggleExpandableTargetActionListener;

import javax.faces.component.FacesComponent;
import javax.faces.component.UICommand;
import javax.faces.event.ActionListener;

/**
 * <p>
 * An action with the purpose of toggling an ExpandableComponent.
 * 
 * </p>
 */
@FacesComponent("orion.component.ExpandAction")
public class ExpandActionComponent extends DropdownActionComponent implements ExpandComponent {

    public enum PropertyKeys {
        target
    }

    /**
     * <p>
     * Checks the list of ActionListeners associated to the given UI component, and if none is a
     * ToggleExpandableTargetActionListener, adds one.
     * </p>
     */
    private void applyListenerToCommandComponentForTarget(UICommand uiCommand) {
        // The scan makes the add idempotent. If listener wiring runs again on the same command, a
        // second toggle listener would otherwise run on every action as well.
        ActionListener[] actionListeners = uiCommand.getActionListeners();
        for (ActionListener addedListener : actionListeners) {
            if (addedListener instanceof ToggleExpandableTargetActionListener) {
                return;
            }
        }
        uiCommand.addActionListener(new ToggleExpandableTargetActionListener());
    }

    public String getTarget() {
        // eval also resolves a value expression bound to the attribute and returns null when
        // nothing is set.
        return (String) getStateHelper().eval(PropertyKeys.target.toString());
    }

    public void setTarget(String target) {
        getStateHelper().put((PropertyKeys.target.toString()), target);
    }

    @Override
    protected void applyActionListenerToCommandComponent(UICommand uiCommand) {
        // The parent's listeners go on first, so the toggle listener follows them in the command's
        // listener order.
        super.applyActionListenerToCommandComponent(uiCommand);
        applyListenerToCommandComponentForTarget(uiCommand);
    }
}

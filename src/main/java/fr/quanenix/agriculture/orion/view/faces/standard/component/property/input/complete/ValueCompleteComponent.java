/*
 * Registers the ValueComplete component. Its opener controller is the name of its controller's
 * container, or the controller's own name when there is no container; with no controller it throws
 * IllegalStateException.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.complete;

import fr.quanenix.agriculture.orion.Controller;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.ValueComplete")
public class ValueCompleteComponent extends AbstractAutoCompleteComponent {

    @Override
    public String getOpenerController() {

        final Controller controller = getControllerInstance();

        if (controller == null) {
            throw new IllegalStateException("Component ValueComplete has no controller !");
        }

        final Controller container = controller.getContainer();

        if (container == null) {
            return controller.getName();
        }

        return container.getName();
    }
}

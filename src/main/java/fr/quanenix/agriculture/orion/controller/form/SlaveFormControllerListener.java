/*
 * Clears a slave form controller's form once an object has been saved or a cancel action has run.
 * It does so by setting the form model's object to null and marking the form view as not rendered.
 * Events whose source controller is not a SlaveFormController are ignored.
 */
package fr.quanenix.agriculture.orion.controller.form;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.navigation.CancelAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.ControllerListener;
import fr.quanenix.agriculture.orion.view.FormView;

/**
 * Cette classe permet de réinitialiser le formModel d'un {@link SlaveFormController}
 * après l'enregistrement d'un objet ou suite à une annulation.
 */
public class SlaveFormControllerListener implements ControllerListener {

    @Override
    @Transactional
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        Controller parentController = controllerEvent.getSourceController();

        // isAssignableFrom also accepts subclasses of SlaveFormController.
        if (SlaveFormController.class.isAssignableFrom(parentController.getClass())) {
            boolean cancel = false;

            Object eventTarget = controllerEvent.getTarget();
            // The target's class is compared with equals, so a subclass of CancelAction does not
            // count as a cancel, and the event type must be the post-execution one.
            if (eventTarget != null && CancelAction.class.equals(eventTarget.getClass()) &&
                    "after action execution".equals(controllerEvent.getType())) {
                cancel = true;
            }

            // A save resets the form whatever the event target is.
            if ("object saved".equals(controllerEvent.getType()) || cancel) {
                // enregistrement ou annulation : on remet le formModel à null
                FormController formController = (FormController) controllerEvent.getSourceController();
                formController.getFormModel().setObject(null);

                FormView formView = formController.getFormView();
                formView.setFormRendered(false);
            }
        }
    }

}

/*
 * Takes the object currently chosen in the form model's preference selector and sends it to the
 * query form controller as a "load and apply preference" event, then runs the inherited action.
 */
package fr.quanenix.agriculture.orion.action.preference;

import fr.quanenix.agriculture.orion.action.AbstractAction;
import fr.quanenix.agriculture.orion.controller.AbstractQueryFormController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.model.PreferenceableFormModel;

/**
 * Load preference name and apply selected criteria to current form
 */
public class LoadAndApplyPreferenceAction extends AbstractAction {

  /**
   * @see fr.quanenix.agriculture.orion.action.AbstractAction#execute()
   */
  @Override
  public Object execute() throws Exception {
    // The casts require the current controller to be an AbstractQueryFormController whose model is
    // a PreferenceableFormModel; anything else fails with a ClassCastException.
    AbstractQueryFormController controller = (AbstractQueryFormController) getController();
    PreferenceableFormModel model =  (PreferenceableFormModel) controller.getModel();

    Object criterion = model.getPreferenceObject().getCurrentSelectedObject();
//  apply selected criteria to current form
    controller.processControllerEvent(new ControllerEvent(controller, "load and apply preference", criterion));

    return super.execute();
  }

}

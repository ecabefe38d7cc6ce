/*
 * A business action that announces a "do save all" event to the page controller, then hands over
 * to the inherited execute.
 */
package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;

/**
 * L'action permet de sauvegarder toutes les business affichées à la page.
 */
public class SaveAllAction extends BusinessAction {

  public SaveAllAction() {
    setLabel(Messages.getMessage("action.business.SaveAllAction.label"));
    // A null outcome keeps the current page once the action has run, as described for SaveAction.
    setOutcome(null);
    setTooltip(Messages.getMessage("action.business.SaveAllAction.tooltip"));
  }

  @Override
  public Object execute() throws Exception {
    // Controller listeners receive this event before the inherited execute runs, which lets them
    // step in and handle the save.
    ControllerEvent controllerEvent = new ControllerEvent(getController(), "do save all", this);
    getController().processControllerEvent(controllerEvent);
    return super.execute();
  }
}

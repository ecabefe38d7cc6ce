/*
 * Extends the save action so that it also leaves the page afterwards. The inherited execute sends
 * the save event and posts the validation message. The current validation context then decides the
 * result: stay on the page with the save outcome, or build a BackBackAction or a BackAction and
 * return what it produces.
 */
package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.action.navigation.BackAction;
import fr.quanenix.agriculture.orion.action.navigation.BackBackAction;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.ValidationContext;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.security.authorization.aop.ActionAspect;

/**
 * L'action permet de sauver la business courante et de fermer la page dès lors
 * qu'il n'y a pas de messages d'erreur de validation.
 */
public class SaveAndCloseAction extends SaveAction {

  private static final long serialVersionUID = 1L;

  public SaveAndCloseAction() {
    setLabel(Messages.getMessage("action.business.SaveAndCloseAction.label"));
    setTooltip(Messages.getMessage("action.business.SaveAndCloseAction.tooltip"));
    setIcon(Messages.getMessage("action.business.SaveAndCloseAction.icon"));
  }

  @Override
  public Object execute() throws Exception {
    // Saving and posting the message come first, so the checks below read the validation context
    // that this save has just filled.
    Object outcome = super.execute();
    ValidationContext validationContext = BusinessContext.getCurrentValidationContext();
    // ATTENTION : l'ordre des tests est important
    if (validationContext.containsErrorsOrWarningsAndMustCare()) {
      // rester sur la page
      return outcome;
    } else if (validationContext.containsErrorsOrWarnings()) {
      // Reached only when the must-care test above failed and errors or warnings are still
      // present.
      Action action = new BackBackAction();
      action.setController(getController());
      // The new action gets the controller and then the aspect's pre-execution hook before it
      // runs, because it is created and executed right here.
      ActionAspect.aspectOf().beforeExecuteAction(action);
      return action.execute();
    } else {
      // With no errors or warnings at all, the back action's result replaces the save outcome.
      Action action = new BackAction();
      action.setController(getController());
      ActionAspect.aspectOf().beforeExecuteAction(action);
      return action.execute();
    }
  }

  /**
   * Reports no transition of its own: any page change comes from the nested back action.
   */
  @Override
  public boolean createsTransition() {
    return false;
  }
}

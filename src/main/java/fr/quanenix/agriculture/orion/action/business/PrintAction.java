/*
 * A business action that takes its label, tooltip and icon from message keys and runs only the
 * inherited execute, adding no print step of its own.
 */
package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.i18n.Messages;

/**
 * L'action qui permet d'imprimer la business avec le context courant
 */
public class PrintAction extends BusinessAction {

  public PrintAction() {
    setLabel(Messages.getMessage("action.business.PrintAction.label"));
    setTooltip(Messages.getMessage("action.business.PrintAction.tooltip"));
    setIcon(Messages.getMessage("action.business.PrintAction.icon"));
  }

  @Override
  public Object execute() throws Exception {
    // The result is whatever the parent action's execute returns.
    return super.execute();
  }
}

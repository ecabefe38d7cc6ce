/*
 * Refuses to delete communities that still own preferences. Every selected community is checked,
 * one localized message naming each offending community is collected, and the inherited deletion
 * runs only when no message was added.
 */
package fr.quanenix.agriculture.orion.action.preference;

import fr.quanenix.agriculture.orion.action.business.DeleteAction;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.Collection;
import java.util.Iterator;

public class DeleteCommunityAction extends DeleteAction {

  @Override
  public Object execute() throws Exception {
    // Use ORION Rule Engine to check business rules for deletion
    Collection selection = getController().getSelection();

    RuleReport ruleReport = new RuleReport();

    // check that every community does not have any preferences
    Iterator iterator = selection.iterator();
    // The loop does not stop at the first failure, so the report lists every blocking community;
    // for example, three selected communities with two holding preferences give two messages and
    // nothing is deleted.
    while (iterator.hasNext()) {
      Community community = (Community) iterator.next();
      if (!community.getPreferences().isEmpty()) {
        String name = community.getName();
        String message = Messages.getMessage("preference.Community." +
            "abortDeleteIfPrefExist", new String[] {name});
        ruleReport.addMessage(new RuleMessage(message));
      }
    }

    // check that there is no report
    if (!ruleReport.isEmpty()) {
      throw new RuleException(ruleReport);
    }
    else {
      return super.execute();
    }
  }

}

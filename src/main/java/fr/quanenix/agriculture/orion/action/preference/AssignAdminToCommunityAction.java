/*
 * Adds every member selected in this list as an administrator of the community selected in the
 * opener's container, then runs the inherited assignment step. An empty selection is refused with
 * a localized rule report, and a call from a different opener raises a runtime error carrying
 * CONTEXT_MISSING.
 */
package fr.quanenix.agriculture.orion.action.preference;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.business.AssignmentAction;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.Collection;
import java.util.Iterator;

public class AssignAdminToCommunityAction extends AssignmentAction {

  /**
   * @see fr.quanenix.agriculture.orion.action.AbstractAction#execute()
   */
  @Override
  public Object execute() throws Exception {
    Collection selection = getController().getSelection();
    if (selection.isEmpty()) {
      RuleReport ruleReport = new RuleReport();
      RuleMessage ruleMessage;
      ruleMessage = new RuleMessage(Messages.getMessage("message.Messages.emptySelectionError"));
      ruleReport.addMessage(ruleMessage);
      throw new RuleException(ruleReport);
    }
    if (isSameOpener()) {
      Controller controller = getOpenerController();
      // Only the first object of the opener container's selection is used, cast to Community, so
      // that selection must be non-empty and hold a community.
      Community community = (Community)controller.getContainer().getSelection().iterator().next();
      Iterator iter = selection.iterator();
      while(iter.hasNext()) {
        Member member = (Member) iter.next();
        community.addAdministrator(member);
        controller.getContainer().getView().setModified(true);
      }
    }
    else {
      throw new OrionRuntimeException(CONTEXT_MISSING);
    }
    // Reached only after all selected members have been added.
    return super.execute();
  }
}

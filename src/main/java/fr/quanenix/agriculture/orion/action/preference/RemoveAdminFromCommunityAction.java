/*
 * Removes the selected members from a community's administrators and handles two list layouts. For
 * a slave list under a community, the community is read from the container's selection and changed
 * in memory. For a stand-alone list, the community is found in the navigation business stack,
 * reloaded through the DAO, changed, synchronized back, and the removed members are dropped from
 * the list model. An empty selection changes nothing, and the inherited action runs in every case.
 */
package fr.quanenix.agriculture.orion.action.preference;

import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.controller.list.SlaveListController;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.model.ListModel;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.TransitionStack;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.preference.Member;

import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

public class RemoveAdminFromCommunityAction extends BusinessAction {

  /**
   * Constructor for RemoveAdminFromCommunityAction.
   */
  public RemoveAdminFromCommunityAction() {
    super();
    setLabel(Messages.getMessage(
        "action.preference.RemoveAdminFromCommunityAction.label"));
    setTooltip(Messages.getMessage(
        "action.preference.RemoveAdminFromCommunityAction.tooltip"));
    setIcon(Messages.getMessage(
        "action.preference.RemoveAdminFromCommunityAction.icon"));
    setOutcome(null);
  }

  /**
   * @see fr.quanenix.agriculture.orion.action.AbstractAction#execute()
   */
  @Override
  public Object execute() throws Exception {
    doSelect();
    BusinessController bController = (BusinessController) getBaseController();
    Collection selection = bController.getSelection();
    if (! selection.isEmpty()) {
      // slave list under the selected community
      if (bController instanceof SlaveListController){
        Community community = (Community) bController.getContainer().getSelection().iterator().next();
        Iterator it = selection.iterator();
        while(it.hasNext()){
          Member member = (Member)it.next();
          if(community != null){
            community.removeAdministrator(member);
          }
        }
      }
      // Stand alone list on selected master object
      else if (bController instanceof ListController){
        NavigationContext navigationContext = bController.getNavigationContext();
        TransitionStack transitionStack = navigationContext.getTransitionStack();
        Stack stack = transitionStack.getBusinessStack();
        Community community = (Community) BusinessContext.findObjectInStack(stack, Community.class);
        // reload master
        community = (Community) bController.getBusinessDao().load(community.getClass(),community.getIdentifier());
        Iterator it = selection.iterator();
        while(it.hasNext()){
          Member member = (Member)it.next();
          if(community != null){
            community.removeAdministrator(member);
          }
        }
        BusinessContext businessContext = bController.createBusinessContext(BusinessContext.class);
        bController.getBusinessDao().synchronize(businessContext, community);
        // Remove the selected members from the ListModel
        ListModel listModel = (ListModel) bController.getModel();
        // Only this branch updates the displayed list; the slave branch leaves the list model as
        // it is.
        listModel.removeObjects(selection);
      }
    }

    return super.execute();
  }

}

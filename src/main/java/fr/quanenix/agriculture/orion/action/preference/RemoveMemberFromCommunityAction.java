/*
 * Removes the members selected in the current controller from a community, then returns whatever
 * the parent action's execute returns. The community comes from one of two places, and the
 * slave-list check is made first. In a SlaveListController it is the first selected object of the
 * container controller, and members are removed only on that object. In a ListController it is
 * found in the navigation business stack and reloaded through the business DAO. The members are
 * then removed, the community is synchronized in a new business context, and the members are
 * dropped from the list model.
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

public class RemoveMemberFromCommunityAction extends BusinessAction {

	/**
     * Constructeur par défaut
     */
    public RemoveMemberFromCommunityAction() {
        setLabel(Messages.getMessage("action.preference.RemoveMemberFromCommunityAction.label"));
        setTooltip(Messages.getMessage("action.preference.RemoveMemberFromCommunityAction.tooltip"));
        setIcon(Messages.getMessage("action.preference.RemoveMemberFromCommunityAction.icon"));
        setOutcome(null);
    }
    
    /**
     * Retire les membres selectionnes de la communaute.
     * @return Object
     * @throws Exception
     */
    @Override
    public Object execute() throws Exception {
    	// Runs before getSelection, so the selection read below is the one left after doSelect.
    	doSelect();
    	BusinessController bController = (BusinessController) getBaseController();
    	Collection selection = bController.getSelection();
    	// With an empty selection nothing is removed and execution goes straight to super.execute.
    	if (!selection.isEmpty()) {
    		// si le controller courant est en mode liste esclave
    		if (bController instanceof SlaveListController) {
    			// on recupere la communaute selectionnee dans le controller conteneur
    			Community community = (Community) bController.getContainer().getSelection().iterator().next();
    			// on retire les membres selectionnes de la communaute
    			for (Iterator it = selection.iterator(); it.hasNext();) {
    				Member member = (Member) it.next();
					if(community!=null){
						community.removeMember(member);
					}
    			}
    		} else {
    			// si le controller courant est en mode liste
    			if (bController instanceof ListController) {
    				// on recupere la communaute depuis la pile de navigation
	                NavigationContext navigationContext = bController.getNavigationContext();
	                TransitionStack transitionStack = navigationContext.getTransitionStack();
	                Stack stack = transitionStack.getBusinessStack();
	                Community community = (Community) BusinessContext.findObjectInStack(stack, Community.class);
					// Reloads the community by its class and identifier, so the removals are made
					// on the DAO-loaded instance rather than on the one held in the navigation
					// stack.
					community = (Community) bController.getBusinessDao().load(community.getClass(), community.getIdentifier());
					for (Iterator it = selection.iterator(); it.hasNext();) {
						Member member = (Member) it.next();
						if(community!=null){
							community.removeMember(member);
						}
					}
    				BusinessContext businessContext = bController.createBusinessContext(BusinessContext.class);
    				// Only this branch synchronizes the community through the DAO; the slave-list
    				// branch leaves its changes on the in-memory object.
    				bController.getBusinessDao().synchronize(businessContext, community);
    				ListModel listModel = (ListModel) bController.getModel();
    				// Removes the same objects from the list model so the list no longer shows
    				// them.
    				listModel.removeObjects(selection);
    			}
    		}
    	}
    	// Reached in every case, including an empty selection and a controller that is neither
    	// list type.
    	return super.execute();
    }
}

/*
 * Writes the objects currently held by a list controller back through that controller's business
 * DAO. execute builds a new BusinessContext from the controller. It then passes that context and
 * every object of the list model to the DAO's synchronize call and returns the outcome.
 */
package fr.quanenix.agriculture.orion.action.preference.report;

import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.dao.BusinessDAO;
import fr.quanenix.agriculture.orion.i18n.Messages;

/**
 * {@link BusinessAction} for visibilities of reports for communities
 * save.
 */
public class SaveVisibilityForCommunitiesAction extends BusinessAction {

    public SaveVisibilityForCommunitiesAction() {
        super();
        setLabel(Messages.getMessage("action.preference.report.SaveVisibilityForCommunitiesAction.label"));
        setTooltip(Messages.getMessage("action.preference.report.SaveVisibilityForCommunitiesAction.tooltip"));
    }

    /**
     * {@inheritDoc}
     * 
     * @see fr.quanenix.agriculture.orion.action.AbstractAction#execute()
     */
    @Override
    public Object execute() throws Exception {

        BusinessController controller = getBusinessController();
        BusinessContext context = controller.createBusinessContext(BusinessContext.class);
        BusinessDAO dao = controller.getBusinessDao();
        // The cast requires the business controller to be a ListController; any other controller
        // type makes this line throw ClassCastException before anything is synchronized.
        dao.synchronize(context, ((ListController) controller).getListModel().getObjects());

        return getOutcome();
    }
}

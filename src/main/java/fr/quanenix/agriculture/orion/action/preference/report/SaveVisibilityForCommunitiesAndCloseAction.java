/*
 * Saves report visibilities for communities and then performs the normal back navigation. execute
 * creates a SaveVisibilityForCommunitiesAction bound to the same controller and runs it. Only then
 * does it call BackAction's execute, whose outcome it returns.
 */
package fr.quanenix.agriculture.orion.action.preference.report;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.action.navigation.BackAction;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.security.authorization.aop.ActionAspect;

/**
 * {@link BackAction} for save reports visibility for communities and close
 * current visu activity.
 */
public class SaveVisibilityForCommunitiesAndCloseAction extends BackAction {

    public SaveVisibilityForCommunitiesAndCloseAction() {
        super();
        setLabel(Messages.getMessage("action.preference.report.SaveVisibilityForCommunitiesAndCloseAction.label"));
        setTooltip(Messages.getMessage("action.preference.report.SaveVisibilityForCommunitiesAndCloseAction.tooltip"));
    }

    /**
     * {@inheritDoc}
     * 
     * @see fr.quanenix.agriculture.orion.action.navigation.BackAction#execute()
     */
    @Override
    public Object execute() throws Exception {
        Action action = new SaveVisibilityForCommunitiesAction();
        action.setController(getController());
        // The nested action is run by a direct call, so the aspect's beforeExecuteAction hook is
        // invoked explicitly first. An exception from the hook or from the save stops the method
        // before super.execute runs.
        ActionAspect.aspectOf().beforeExecuteAction(action);
        action.execute();

        return super.execute();
    }

}

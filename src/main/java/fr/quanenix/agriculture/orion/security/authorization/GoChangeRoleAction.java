package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.navigation.FlowType;

/**
 * <p>
 * Action the user clicks on to go to change role screen.
 * </p>
 *
 */
public class GoChangeRoleAction extends NavigationAction
{
	/**
	 * The initial outcome of the GoChangeRole button
	 */
    private final static String GO_CHANGE_ROLE_OUTCOME = "ChangeRole";

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public GoChangeRoleAction()
    {
    	
        // Clicking this action always navigates with the outcome "ChangeRole".
        setOutcome( GO_CHANGE_ROLE_OUTCOME );
    }

    // ------------------------------------------------------------------------
    // Override methods
    // ------------------------------------------------------------------------
    public FlowType getFlowType()
    {
        // Every click starts a new flow.
        return FlowType.START_FLOW;
    }
    
}

package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.InternalMessage;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.navigation.confirmation.JavascriptConfirmationHandler;
import fr.quanenix.agriculture.orion.security.authentication.OrionCredentials;

import java.util.Collection;

/**
 * <p>
 * Action the user clicks on to set the current role as the default role.
 * </p>
 *
 */
public class SetDefaultRoleAction extends BusinessAction 
{
	/**
	 * Label, tooltip, icon and confirmation text all come from message keys, so renaming a key in
	 * the bundle changes what the user sees here.
	 */
	public SetDefaultRoleAction() 
    {
        setLabel( Messages.getMessage( "view.faces.standard.authorization.setDefaultRole.action" ) );
        setTooltip( Messages.getMessage( "view.faces.standard.authorization.setDefaultRole.tooltip" ) );
        setIcon( Messages.getMessage( "view.faces.standard.authorization.setDefaultRole.icon" ) );
        setConfirmationHandler(
            new JavascriptConfirmationHandler(
                Messages.getMessage( "view.faces.standard.authorization.setDefaultRole.confirmation" )
            )
        );
    }

	public Object execute() throws Exception 
	{
	    BusinessController businessController = getBusinessController();
	    
	    Collection selectedObject = businessController.getSelection();
	    // An empty selection changes nothing and still returns null. Otherwise only the first
	    // element is used, and it must be an OrionCredentials or the cast throws
	    // ClassCastException.
	    if( !selectedObject.isEmpty() )
	    {
	        // Only first selected entity is taken into account.
	        OrionCredentials orionCredentials = (OrionCredentials) selectedObject.iterator().next();
	        Role selectedRole = orionCredentials.getCurrentRole();
            // The current role becomes the default role, and the credentials are then saved
            // through the controller's save event.
            orionCredentials.setDefaultRole( selectedRole );

            // Save the credentials with the new default role, as SaveAction does (running a second
            // action would ask the authorization policy for SaveAction's own permission).
            getController().processControllerEvent( new ControllerEvent( getController(), "do save object", this ) );
            // The success message is added only if the save event returned without throwing.
            getController().getApplicationSession().getMessenger().addMessage(
                new InternalMessage( Messages.getMessage( "message.Messages.saveActionOk" ), MessageSeverity.INFO ) );
	    }
	    
	    return null;
	}
}

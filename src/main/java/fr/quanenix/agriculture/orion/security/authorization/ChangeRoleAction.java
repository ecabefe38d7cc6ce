/*
 * Switches the principal's active role. The constructor sets the label, tooltip and icon from
 * message keys. On execute, the role chosen on the first selected credentials is reloaded through
 * the security persistence service and stored in the session's security context, and then an info
 * message is queued.
 */
package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.context.SecurityContext;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.helper.ClassHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.InternalMessage;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.message.Messenger;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.security.authentication.OrionCredentials;

import java.util.Collection;

/**
 * <p>
 * Action the user clicks on to confirm changes on role to associate with the
 * currently logged in principal.
 * </p>
 *
 */
public class ChangeRoleAction extends BusinessAction 
{  
    public ChangeRoleAction() 
    {
        setLabel( Messages.getMessage( "view.faces.standard.authorization.changeRole.action" ) );
        setTooltip( Messages.getMessage( "view.faces.standard.authorization.changeRole.tooltip" ) );
        setIcon( Messages.getMessage( "view.faces.standard.authorization.changeRole.icon" ) );
    }

    public Object execute() throws Exception
    {
        doSelect();
        BusinessController businessController = getBusinessController();
        Collection collection = businessController.getSelection();
        // With an empty selection nothing is loaded or changed, no message is added, and execute
        // still returns null.
        if( !collection.isEmpty() )
        {
            // Only first selected entity is taken into account.
            OrionCredentials orionCredentials = (OrionCredentials) collection.iterator().next();
            Role role = orionCredentials.getCurrentRole();
            
            // Load the selected role to register it
            // in security context.
            PersistenceService securityPersistenceService = businessController.getApplicationSession()
                .getPersistenceService( "fr.quanenix.agriculture.orion.factory.SecurityPersistenceServiceFactory" );
            // The role is reloaded by its identifier, using the class ClassHelper.getRealClass
            // gives for it, so the security context holds the stored role and not the object taken
            // from the credentials.
            role = (Role) securityPersistenceService.load( ClassHelper.getRealClass(role.getClass()), role.getIdentifier() );
            
            SecurityContext securityContext = businessController.getApplicationSession().getSecurityContext();
            // Later lookups read this role: ApplicationRolesDAO takes its application to list the
            // principal's roles, and CredentialsFromSecurityContextDAO sets it as the credentials'
            // current role.
            securityContext.setRole( role );
            
            Messenger messenger = getController().getApplicationSession().getMessenger();
            messenger.addMessage(
                new InternalMessage( Messages.getMessage( "message.Messages.changeRoleOk" ), MessageSeverity.INFO )
            );
        }
        return null;
    }
}

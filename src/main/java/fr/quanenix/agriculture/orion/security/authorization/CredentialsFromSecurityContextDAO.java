package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.SecurityContext;
import fr.quanenix.agriculture.orion.dao.defaults.DefaultBusinessDAO;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.security.authentication.OrionCredentials;
import fr.quanenix.agriculture.orion.security.authentication.OrionPrincipal;

/**
 * <p>
 * DAO used to load the credentials of the current principal from the database
 * and set the current role on them.
 * </p>
 */
public class CredentialsFromSecurityContextDAO extends DefaultBusinessDAO
{
    //-------------------------------------------------------------------------
    // Overriden methods : from BusinessDAO
    //-------------------------------------------------------------------------
    /**
     * Returns the credentials of the currently logged-in principal, loaded from database.
     * @param businessClass is NOT used to find the default principal.
     */
    public Object create( BusinessContext businessContext, Class businessClass ) throws PersistenceException
    {
    	 // Get default principal from the security context
        SecurityContext securityContext = businessContext.getSecurityContext();
        // The cast assumes the default principal is an OrionPrincipal; any other principal type
        // throws ClassCastException here.
        OrionPrincipal orionPrincipal = (OrionPrincipal) securityContext.getDefaultPrincipal();
        
        // This principal is supposed to be an OrionPrincipal
        OrionCredentials orionCredentials = orionPrincipal.getOrionCredentials();

        // A null identifier means the credentials have no database record, so the principal's own
        // instance is used as is.
        if (orionCredentials.getIdentifier() != null)
        {
			try 
			{
				// note that businessClass is NOT taken into account.
				orionCredentials = (OrionCredentials) load(OrionCredentials.class, orionCredentials.getIdentifier());

				// No stored credentials: null is returned and no role is set.
				if (orionCredentials == null)
				{
					return null;
				}
				
				Role role = securityContext.getRole();
				
				// Set up the current role on the credentials and return them.
				orionCredentials.setCurrentRole( role );
				
				return orionCredentials;
			}
			catch (Exception e) 
			{
	            // Any exception thrown in the try block is wrapped in a PersistenceException,
	            // including one from setCurrentRole().
	            throw new PersistenceException( 
	                    Messages.getMessage( "view.faces.standard.authorization.credentialLoadException" ), e 
	                );
			}			
		}
        else
        {
	        // This changes the credentials object held by the principal itself, not a loaded copy.
	        Role role = securityContext.getRole();
	        
	        // Set up the current role on the credentials and return them.
	        orionCredentials.setCurrentRole( role );
	
	        return orionCredentials;
        }
    }
}

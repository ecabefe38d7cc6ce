package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.context.SecurityContext;
import fr.quanenix.agriculture.orion.dao.defaults.DefaultBusinessDAO;
import fr.quanenix.agriculture.orion.security.authentication.OrionCredentials;
import fr.quanenix.agriculture.orion.security.authentication.OrionPrincipal;
import fr.quanenix.agriculture.orion.security.authentication.spi.RoleForPrincipal;
import fr.quanenix.agriculture.orion.security.authorization.dao.RoleDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * DAO used to load the list of roles of the current principal for the application
 * currently selected for role selection, sorted by name.
 * </p>
 */
public class ApplicationRolesDAO extends DefaultBusinessDAO
{
    //-------------------------------------------------------------------------
    // Overriden methods : from BusinessDAO
    //-------------------------------------------------------------------------
    public Collection findBy( BusinessSearchContext businessSearchContext ) throws Exception
    {
        SecurityContext securityContext = businessSearchContext.getSecurityContext();
        // Expects the default principal to be an OrionPrincipal, since its credentials are needed
        // for the lookup.
        OrionPrincipal orionPrincipal = (OrionPrincipal) securityContext.getDefaultPrincipal();
        OrionCredentials orionCredentials = orionPrincipal.getOrionCredentials();
        RoleDAO roleDAO = new RoleDAO();
        
        // The current role stands for the current application. With no role, or a role without an
        // identifier, no lookup is made and an empty list is returned.
        Role role = securityContext.getRole();
        List<Role> results = new ArrayList<Role>();
        // The current role is used to track the current application.
        // If the role has an identifier then load the principal roles of its application.
        if(role != null && role.getIdentifier() != null)
        {
            // From the name of the application, load the roles of the principal.
            
            Application currentApplication = role.getApplication();
            String applicationName = currentApplication.getName();
            
            // One RoleForPrincipal per role granted to the principal in the application with this
            // name; only the roles are kept.
            Collection<RoleForPrincipal> rolesForPrincipal = roleDAO.findRolesForPrincipal( orionCredentials, applicationName );
            for(RoleForPrincipal roleForPrincipal: rolesForPrincipal)
            {
                results.add(roleForPrincipal.getRole());
            }
        }
        // The result is always sorted by role name, including when it is empty.
        Collections.sort(results, new RoleComparator());
        return results;
    }

    /**
     * <p>
     * Inner class used to sort the roles by name
     * </p>
     * 
     */
    class RoleComparator implements Comparator 
    {
        public int compare(Object o1, Object o2) 
        {
             Role role1 = (Role) o1;
             Role role2 = (Role) o2;
             // Compares with String.compareTo, so the order is case-sensitive: "Admin" comes
             // before "admin".
             return role1.getName().compareTo(role2.getName());
         }
    }

}

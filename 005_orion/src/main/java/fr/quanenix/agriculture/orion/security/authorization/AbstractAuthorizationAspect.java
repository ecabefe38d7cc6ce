package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.OrionRuntimeException;

public class AbstractAuthorizationAspect {
    
    @Inject
    AuthorizationManager authorizationManager;
    
    protected AuthorizationPolicy getAuthorizationPolicy() {
        AuthorizationPolicy authorizationPolicy = getAuthorizationManager().getAuthorizationPolicy();
        
        if(authorizationPolicy==null) {
            throw new OrionRuntimeException("Cannot find AuthorizationPolicy! Please check kernel configuration!");
        }
        
        return authorizationPolicy;
    }
    
    protected AuthorizationManager getAuthorizationManager() {
        return authorizationManager;
    }
    

}

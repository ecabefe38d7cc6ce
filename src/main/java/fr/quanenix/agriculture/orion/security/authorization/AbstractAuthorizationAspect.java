/*
 * Supplies authorization aspects with their AuthorizationPolicy through the AuthorizationManager
 * of the kernel currently held by KernelHolder. A missing policy fails fast with
 * OrionRuntimeException, so no advice goes on without a policy to check against.
 */
package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelHolder;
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
        // celui du noyau demarre : l'aspect, unique dans la JVM, garderait sinon celui du premier noyau qui l'a servi
        Kernel kernel = KernelHolder.getKernel();
        String name = AuthorizationManager.class.getName();
        // The bean is looked up under the interface's fully qualified class name. The injected
        // field is used only when no kernel is held or the kernel lacks that bean.
        return kernel != null && kernel.containsBean(name) ? (AuthorizationManager) kernel.getBean(name) : authorizationManager;
    }
    

}

package fr.quanenix.agriculture.orion.security.authorization.aop;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.navigation.NavigationFlowManager;
import fr.quanenix.agriculture.orion.security.authorization.AbstractAuthorizationAspect;
import fr.quanenix.agriculture.orion.security.authorization.AuthorizationPolicy;
import fr.quanenix.agriculture.orion.security.authorization.Permission;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ActionAspect extends AbstractAuthorizationAspect {

    @Pointcut("call(Object execute()) && target(action)")
    void executeAction(Action action) {
    }

    @Pointcut("call(Object doProcessAction(fr.quanenix.agriculture.orion.Action)) && target(navigationFlowManager) && args(action)")
    void doProcessAction(NavigationFlowManager navigationFlowManager, Action action) {
    }

    @Before("executeAction(action)")
    public void beforeExecuteAction(Action action) {
        AuthorizationPolicy authPolicy = getAuthorizationPolicy();
        Permission permission = new Permission("execute");
        authPolicy.authorizeResource(action, permission);
    }

    @Before("doProcessAction(navigationFlowManager, action)")
    public void beforeDoProcessAction(NavigationFlowManager navigationFlowManager, Action action) {
        AuthorizationPolicy authPolicy = getAuthorizationPolicy();
        Permission permission = new Permission("execute");
        authPolicy.authorizeResource(action, permission);
    }
}

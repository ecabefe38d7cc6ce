package fr.quanenix.agriculture.orion.security.authorization.aop;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.security.authorization.AbstractAuthorizationAspect;
import fr.quanenix.agriculture.orion.security.authorization.AuthorizationPolicy;
import fr.quanenix.agriculture.orion.security.authorization.Permission;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Checks the "execute" permission before every call of an Action's execute() outside the excluded
 * classes. Those classes call beforeExecuteAction themselves, so weaving them as well would check
 * the permission twice.
 */
@Aspect
public class ActionAspect extends AbstractAuthorizationAspect {

    // sauf dans les actions qui portent deja, tisse a la main, l'appel de beforeExecuteAction
    @Pointcut("call(Object execute()) && target(action) && !within(fr.quanenix.agriculture.orion.action.business.wizard.*"
            + " || fr.quanenix.agriculture.orion.action.business.ShowReportsAction || fr.quanenix.agriculture.orion.action.business.SaveAndCloseAction"
            + " || fr.quanenix.agriculture.orion.action.preference.report.SaveVisibilityForCommunitiesAndCloseAction)")
    void executeAction(Action action) {
    }

    @Before("executeAction(action)")
    public void beforeExecuteAction(Action action) {
        AuthorizationPolicy authPolicy = getAuthorizationPolicy();
        Permission permission = new Permission("execute");
        authPolicy.authorizeResource(action, permission);
    }

    // pas de controle avant processAction : il se ferait hors du traitement d'erreurs du gestionnaire de navigation
    // (un refus lui echapperait au lieu de devenir un message) ; l'appel de execute() qu'il fait est controle

    // Singleton, appele directement par les actions tissees a la main (comme TransactionalAspect)
    private static Throwable initFailureCause;

    private static ActionAspect perSingletonInstance;

    static {
        try {
            perSingletonInstance = new ActionAspect();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }

    /**
     * Entry point for actions that call the check by hand. It throws NoAspectBoundException,
     * carrying the construction failure, when the singleton could not be built.
     */
    public static ActionAspect aspectOf() {
        if (perSingletonInstance == null) {
            throw new NoAspectBoundException(ActionAspect.class.getName(), initFailureCause);
        }
        return perSingletonInstance;
    }

    /**
     * This is false exactly when construction of the singleton failed.
     */
    public static boolean hasAspect() {
        return perSingletonInstance != null;
    }
}

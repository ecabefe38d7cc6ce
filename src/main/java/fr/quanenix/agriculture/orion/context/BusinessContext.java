/*
 * Carries state for business processing: the owning session and security context, a working stack
 * and a trash stack, a selection and a query, each replaceable through a setter. findObjectInStack
 * scans the stack from its top for the first element of a given type, and a static overload runs
 * the same search on any stack. A thread-local ValidationContext is created on first request and
 * discarded by cleanValidationContext.
 */
package fr.quanenix.agriculture.orion.context;

import fr.quanenix.agriculture.orion.query.Query;

import java.util.Collection;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Contexte Business.
 * </p>
 */
public class BusinessContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(BusinessContext.class);

    private ApplicationSession applicationSession;
    private SecurityContext securityContext;
    private Stack stack = new Stack();
    private Stack trash = new Stack();
    private Collection selection;
    private Query query;
    /**
     * Static, so there is one ValidationContext per thread, shared by every BusinessContext on
     * that thread.
     */
    private static final ThreadLocal<ValidationContext> validationContext = new ThreadLocal<>();

    public Stack getStack() {
        return this.stack;
    }

    public void setStack(Stack stack) {
        this.stack = stack;
    }

    /**
     * Walks from the last index down and returns the first element whose class is clazz or a
     * subtype of it. With stack [Animal a, Dog d] and Animal.class it returns d. Returns null when
     * the stack is null or nothing matches.
     */
    public Object findObjectInStack(Class clazz) {
        Object result;
        if (this.stack != null) {
            for (int i = this.stack.size() - 1; i >= 0; i--) {
                if (this.stack.get(i).getClass().equals(clazz)) {
                    result = this.stack.get(i);
                    return result;
                }
                if (clazz.isAssignableFrom(this.stack.get(i).getClass())) {
                    result = this.stack.get(i);
                    return result;
                }
            }
        }
        result = null;
        return result;
    }

    public static Object findObjectInStack(Stack stack, Class businessClass) {
        BusinessContext businessContext = new BusinessContext();
        businessContext.setStack(stack);
        return businessContext.findObjectInStack(businessClass);
    }

    public Stack getTrash() {
        return this.trash;
    }

    public void setTrash(Stack trash) {
        this.trash = trash;
    }

    public SecurityContext getSecurityContext() {
        return this.securityContext;
    }

    public void setSecurityContext(SecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    public Query getQuery() {
        return this.query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public ApplicationSession getApplicationSession() {
        return this.applicationSession;
    }

    public void setApplicationSession(ApplicationSession applicationSession) {
        this.applicationSession = applicationSession;
    }

    public Collection getSelection() {
        return this.selection;
    }

    public void setSelection(Collection selection) {
        this.selection = selection;
    }

    public static ValidationContext getCurrentValidationContext() {
        if ((validationContext == null) || (validationContext.get() == null)) {
            LOGGER.debug("Creation d'un validationContext");
            validationContext.set(new ValidationContext());
        }

        return validationContext.get();
    }

    public static void cleanValidationContext() {
        LOGGER.debug("Destruction d'un validationContext");
        // The reset runs before removal; if the thread had no context, getCurrentValidationContext
        // creates one here just to reset it.
        getCurrentValidationContext().setMustCheckRuleMessage(true);
        getCurrentValidationContext().setRuleReport(null);
        // After removal, the next getCurrentValidationContext call on this thread builds a fresh
        // instance.
        validationContext.remove();
    }
}

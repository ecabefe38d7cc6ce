/*
 * Intercepts method executions of classes or methods annotated Transactional. For each call it
 * fires up to three times: before the body, after a normal return and after a thrown exception.
 * Each time it resolves the annotation (the method's first, then its declaring class's), builds a
 * TransactionalEvent and passes it to every TransactionalListener bean of the kernel.
 * TransactionalAspectConfigurer sets that kernel; while none is set, events are only logged. One
 * instance is created in the static initializer and exposed through aspectOf and hasAspect, which
 * every advised class shares.
 */
package fr.quanenix.agriculture.o2.transaction.impl.aspect;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.transaction.TransactionException;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.o2.transaction.impl.TransactionalEvent;
import fr.quanenix.agriculture.o2.transaction.impl.TransactionalListener;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect()
public class TransactionalAspect {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransactionalAspect.class);

    /**
     * Null until TransactionalAspectConfigurer calls setKernel, and reset to null when that
     * configurer is disposed. Because the aspect is a singleton, this one field serves all advised
     * code.
     */
    Kernel kernel;

    /**
     * Excludes void methods whose names start with "set", so a class-level annotation does not
     * advise setters.
     */
    @Pointcut("execution(void *.set*(..))")
    void isSetterMethod() {
    };

    /**
     * Excludes methods of any return type whose names start with "get".
     */
    @Pointcut("execution(* *.get*(..))")
    void isGetterMethod() {
    };

    @Pointcut("execution(* java.lang.Object.*(..))")
    public void isCanonical() {
    };

    /**
     * Les aspects ne sont pas tisses par celui-ci : certains portent deja, tisses a la main, les appels de
     * cet aspect (aspectOf()...), qui seraient sinon faits deux fois.
     */
    @Pointcut("within(@org.aspectj.lang.annotation.Aspect *)")
    void isAspect() {
    };

    @Pointcut("(execution(* java.lang.Object+.*(..))) && !isCanonical() && "
            + "!isSetterMethod() && !isGetterMethod() && !isAspect() && "
            + "@this(fr.quanenix.agriculture.o2.transaction.Transactional)")
    void transactionalClass() {
    };

    /**
     * Method-level rule: unlike the class rule, it keeps getters, setters and static methods. A
     * method matched by both rules still gets each advice once per call.
     */
    @Pointcut("execution(* java.lang.Object+.*(..)) && !isAspect() && "
            + "@annotation(fr.quanenix.agriculture.o2.transaction.Transactional)")
    void transactionalMethod() {
    };

    @Before("transactionalClass() || transactionalMethod()")
    public void beforeTransactional(JoinPoint jp) {
        // The annotation on the method itself takes precedence over one on its class.
        Method method = getRealMethod(jp);
        Transactional transactional = method.getAnnotation(Transactional.class);
        if (transactional == null) {
            LOGGER.debug("Annotation is on class, processing method {}", method);
            // This reads the class that declares the method, not the target's runtime class. An
            // inherited method from an unannotated superclass therefore resolves to null, and no
            // event is sent.
            transactional = method.getDeclaringClass().getAnnotation(Transactional.class);
        }

        if (checkAnnotationAttribute(transactional)) {
            // For execution join points this is the executing object; it is null for static
            // methods.
            Object caller = jp.getTarget();
            String signature = jp.getSignature().toString();
            TransactionalEvent transactionalEvent = new TransactionalEvent(TransactionalEvent.BEFORE, signature, caller,
                    transactional);
            // If a listener throws here, the exception propagates and the advised method body does
            // not run.
            dispatchTransactionalEvent(transactionalEvent);
        }

        return;
    }

    /**
     * Runs only on normal return. A listener exception then reaches the caller even though the
     * method completed.
     */
    @AfterReturning("transactionalClass() || transactionalMethod()")
    public void afterTransactional(JoinPoint jp) {
        Method method = getRealMethod(jp);
        Transactional transactional = method.getAnnotation(Transactional.class);
        if (transactional == null) {
            LOGGER.debug("Annotation is on class, processing method {}", method);
            transactional = method.getDeclaringClass().getAnnotation(Transactional.class);
        }

        if (checkAnnotationAttribute(transactional)) {

            Object caller = jp.getTarget();
            String signature = jp.getSignature().toString();
            TransactionalEvent transactionalEvent = new TransactionalEvent(TransactionalEvent.AFTER, signature, caller,
                    transactional);
            dispatchTransactionalEvent(transactionalEvent);
        }

        return;
    }

    /**
     * A listener exception thrown here replaces the original throwable as the one that propagates.
     */
    @AfterThrowing(pointcut = "transactionalClass() || transactionalMethod()", throwing = "throwable")
    public void afterThrowingTransactional(JoinPoint jp, Throwable throwable) {
        Method method = getRealMethod(jp);
        Transactional transactional = method.getAnnotation(Transactional.class);
        if (transactional == null) {
            LOGGER.debug("Annotation is on class, processing method {}", method);
            transactional = method.getDeclaringClass().getAnnotation(Transactional.class);
        }

        if (checkAnnotationAttribute(transactional)) {
            Object caller = jp.getTarget();
            String signature = jp.getSignature().toString();
            // The four-argument constructor sets when to AFTER_THROWING itself.
            TransactionalEvent transactionalEvent = new TransactionalEvent(signature, caller, transactional, throwable);
            dispatchTransactionalEvent(transactionalEvent);
        }

        return;
    }

    private void debugTransactionalEvent(TransactionalEvent transactionalEvent) {
        Transactional transactional = transactionalEvent.getTransactional();
        LOGGER.debug("Processing TransactionalEvent when {} signature {}  throwable {}",
                new Object[] { transactionalEvent.getWhen(), transactionalEvent.getSignature(), transactionalEvent.getThrowable() });

        LOGGER.debug("Processing @Transactional {} provider {}  rollback policy {}",
                new Object[] { transactional.policy(), transactional.provider(), transactional.rollbackPolicy() });

    }

    /**
     * Previent les ecouteurs ; une erreur controlee d'un ecouteur est rendue dans une TransactionException, pour
     * que les appels tisses a la main (aspectOf()) compilent sans declarer Throwable.
     */
    protected void dispatchTransactionalEvent(TransactionalEvent transactionalEvent) {
        // RuntimeException and Error pass through unchanged; only checked throwables are wrapped.
        try {
            notifyListeners(transactionalEvent);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new TransactionException(t);
        }
    }

    private void notifyListeners(TransactionalEvent transactionalEvent) throws Throwable {

        debugTransactionalEvent(transactionalEvent);
        // This goes through getKernel rather than the field, so an overriding subclass can supply
        // the kernel.
        Kernel kernel = getKernel();
        if (kernel == null) {
            // aucun noyau configure (TransactionalAspectConfigurer) : pas d'ecouteur a prevenir
            LOGGER.debug("No kernel, TransactionalEvent not dispatched");
            return;
        }
        // Listeners are called in the order the kernel returns them. The first one that throws
        // stops the rest from being notified.
        List transactionalListeners = kernel.getBeans(TransactionalListener.class);
        for (Iterator iterator = transactionalListeners.iterator(); iterator.hasNext();) {
            TransactionalListener transactionalListener = (TransactionalListener) iterator.next();
            LOGGER.debug("Send to listener {}", transactionalListener);
            String when = transactionalEvent.getWhen();
            // Exactly one callback is chosen per listener, according to when.
            if (TransactionalEvent.AFTER.equals(when)) {
                transactionalListener.afterInvokingTransactionalMethod(transactionalEvent);
            } else
                if (TransactionalEvent.AFTER_THROWING.equals(when)) {
                    transactionalListener.afterThrowingTransactionalMethod(transactionalEvent);
                } else
                    if (TransactionalEvent.BEFORE.equals(when)) {
                        transactionalListener.beforeInvokingTransactionalMethod(transactionalEvent);
                    }
        }

    }

    protected Method getRealMethod(JoinPoint jp) {
        // The cast holds because both advised pointcuts match only method execution join points.
        MethodSignature sig = (MethodSignature) jp.getSignature();
        Method method = sig.getMethod();
        return method;
    }

    /**
     * Checks the annotation.
     * 
     * @param transactional
     * @return true if the annotation is present
     */
    protected boolean checkAnnotationAttribute(Transactional transactional) {
        // Any non-null annotation passes; its attributes are not inspected.
        return (transactional != null) ? true : false;
    }

    protected Kernel getKernel() {
        return kernel;
    }

    public void setKernel(Kernel kernel) {
        this.kernel = kernel;
    }

    /**
     * Set only when creating the singleton fails. aspectOf then reports it as the cause.
     */
    private static Throwable initFailureCause;

    public static TransactionalAspect aspectOf() {
        if (perSingletonInstance == null) {
            throw new NoAspectBoundException("fr.quanenix.agriculture.o2.transaction.impl.aspect.TransactionalAspect",
                    initFailureCause);
        } else
            return perSingletonInstance;
    }

    public static boolean hasAspect() {
        if (perSingletonInstance != null) {
            return true;
        } else
            return false;

    }

    static {
        // Catching everything keeps class initialization from failing outright, so later aspectOf
        // calls can report the stored cause.
        try {
            postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }

    private static void postClinit() {

        perSingletonInstance = new TransactionalAspect();
    }

    /**
     * Declared after the static block but without an initializer. Static initializers run in
     * textual order, so an "= null" here would erase the instance postClinit just created.
     */
    private static TransactionalAspect perSingletonInstance;

}

package fr.quanenix.agriculture.o2.kernel.aspect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.FieldSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelHolder;

/**
 * Injection des champs {@link Inject} depuis le noyau courant ({@link KernelHolder}), sur tout objet qui
 * les porte, quel que soit son createur (noyau, new, Hibernate, JSF...).
 * <p>
 * L'injection a lieu a la lecture du champ (y compris dans un constructeur) tant qu'il est null : le bean
 * est cherche par le nom donne par l'annotation, sinon par le nom du type du champ. Un bean "singleton"
 * ou "prototype" est alors range dans le champ (une seule injection par objet) ; un bean d'une autre portee
 * (par exemple "session") est redemande au noyau a chaque lecture, pour que l'objet qui le lit ne garde
 * pas celui d'une autre session. Une valeur positionnee autrement (setter, constructeur) est gardee.
 * Sans noyau demarre, ou sans bean de ce nom, la lecture rend null.
 */
@Aspect
public class InjectAspect {

    private static final Logger LOGGER = LoggerFactory.getLogger(InjectAspect.class);

    /** Champs deja signales sans bean, pour ne le dire qu'une fois */
    private final Set<String> reportedMissing = ConcurrentHashMap.newKeySet();

    /**
     * The within clause keeps the aspect's own field accesses from being advised.
     */
    @Pointcut("get(@fr.quanenix.agriculture.o2.kernel.Inject * *) && !within(fr.quanenix.agriculture.o2.kernel.aspect.InjectAspect)")
    void injectedFieldRead() {
    }

    @Around("injectedFieldRead()")
    public Object aroundInjectedFieldRead(ProceedingJoinPoint joinPoint) throws Throwable {
        // The field is read first; any non-null value, however it was set, is kept and no lookup
        // is made.
        Object value = joinPoint.proceed();
        if (value != null) {
            return value;
        }
        Kernel kernel = KernelHolder.getKernel();
        if (kernel == null) {
            LOGGER.debug("Pas de noyau demarre pour injecter {}", joinPoint.getSignature());
            return null;
        }
        Object target = joinPoint.getTarget();
        Field field = getField(joinPoint, target);
        String beanName = getBeanName(field);
        if (!kernel.containsBean(beanName)) {
            // add is true only the first time, so each field without a bean is warned about once
            // per aspect instance.
            if (reportedMissing.add(field.toString())) {
                LOGGER.warn("Aucun bean {} dans le noyau pour le champ {}", beanName, field);
            }
            return null;
        }
        Object bean = kernel.getBean(beanName);
        // Nothing is stored on a null bean, so the next read asks the kernel again.
        if (bean == null) {
            return null;
        }
        // The type check prevents field.set from failing below and gives a message naming the
        // bean.
        if (!field.getType().isInstance(bean)) {
            throw new IllegalStateException("Le bean " + beanName + " (" + bean.getClass().getName()
                    + ") ne peut pas etre injecte dans le champ " + field);
        }
        // Other scopes, such as session, are fetched on every read; a stored prototype stays the
        // object's first instance.
        if (kernel.isSingleton(beanName) || kernel.isPrototype(beanName)) {
            // A static field is set with a null target.
            field.set(Modifier.isStatic(field.getModifiers()) ? null : target, bean);
        }
        return bean;
    }

    /** Nom du bean injecte dans le champ : la valeur de l'annotation, sinon le nom du type du champ */
    public static String getBeanName(Field field) {
        Inject inject = field.getAnnotation(Inject.class);
        String name = inject == null ? "" : inject.value().trim();
        // Example: a field of type a.b.Foo with no value looks up the bean "a.b.Foo".
        return name.isEmpty() ? field.getType().getName() : name;
    }

    private static Field getField(ProceedingJoinPoint joinPoint, Object target) throws NoSuchFieldException {
        FieldSignature signature = (FieldSignature) joinPoint.getSignature();
        Field field = signature.getField();
        if (field == null) {
            // champ herite lu par une sous-classe : le chercher dans la hierarchie
            Class<?> type = target != null ? target.getClass() : signature.getDeclaringType();
            for (; type != null && field == null; type = type.getSuperclass()) {
                try {
                    field = type.getDeclaredField(signature.getName());
                } catch (NoSuchFieldException e) {
                    // classe mere suivante
                }
            }
            if (field == null) {
                throw new NoSuchFieldException(signature.toLongString());
            }
        }
        // canAccess takes null for a static field and the instance otherwise, or it throws
        // IllegalArgumentException.
        if (!field.canAccess(Modifier.isStatic(field.getModifiers()) ? null : target)) {
            field.setAccessible(true);
        }
        return field;
    }

}

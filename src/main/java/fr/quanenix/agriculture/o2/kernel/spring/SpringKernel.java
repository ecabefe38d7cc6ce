package fr.quanenix.agriculture.o2.kernel.spring;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.Scope;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;

import fr.quanenix.agriculture.o2.kernel.BeanDefinition;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelHolder;

/**
 * Noyau au-dessus d'un contexte Spring, construit par {@link SpringConfiguration}.
 * <p>
 * Le noyau est lui-meme un bean, de nom {@code fr.quanenix.agriculture.o2.kernel.Kernel} (les champs
 * {@code @Inject Kernel kernel} le recoivent). {@link #start()} en fait le noyau courant de
 * {@link KernelHolder} (celui de l'injection des champs {@code @Inject}) puis cree les singletons ;
 * {@link #stop()} les detruit.
 * <p>
 * Portees : "singleton" (par defaut) et "prototype" ; toute autre portee, par exemple "session", peut etre
 * nommee dans une definition mais ses beans ne sont crees qu'une fois la portee enregistree, soit par
 * {@link #registerScope(String, Scope)}, soit dans le fichier du noyau par un bean
 * {@code org.springframework.beans.factory.config.CustomScopeConfigurer}.
 */
public class SpringKernel implements Kernel {

    /**
     * Volatile so that isStarted() can read the flag without taking the lock that start() and
     * stop() hold.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SpringKernel.class);

    /** Nom du noyau parmi ses beans */
    public static final String KERNEL_BEAN_NAME = Kernel.class.getName();

    private final GenericApplicationContext context;

    private volatile boolean started;

    /**
     * @param context contexte dont les definitions sont chargees, pas encore rafraichi
     */
    public SpringKernel(GenericApplicationContext context) {
        this.context = context;
        ConfigurableListableBeanFactory beanFactory = context.getBeanFactory();
        // Added before refresh(), so every bean that the context creates passes through this
        // post-processor.
        beanFactory.addBeanPostProcessor(new KernelBeanPostProcessor(this));
        // This is registered as a ready singleton with no definition. containsBean() counts on
        // this and treats NoSuchBeanDefinitionException as "present".
        beanFactory.registerSingleton(KERNEL_BEAN_NAME, this);
    }

    /** Le contexte Spring sous-jacent */
    public GenericApplicationContext getApplicationContext() {
        return context;
    }

    /**
     * Enregistre une portee (par exemple "session"), avant ou apres le demarrage.
     */
    public void registerScope(String scopeName, Scope scope) {
        context.getBeanFactory().registerScope(scopeName, scope);
    }

    @Override
    public Object getBean(String name) {
        // For an unknown or abstract name this returns null, where Spring would throw.
        if (!containsBean(name)) {
            return null;
        }
        return context.getBean(name);
    }

    @Override
    public boolean containsBean(String name) {
        if (name == null || !context.containsBean(name)) {
            return false;
        }
        // un modele abstrait (bean parent) n'est pas un bean disponible
        try {
            return !context.getBeanFactory().getMergedBeanDefinition(name).isAbstract();
        } catch (NoSuchBeanDefinitionException e) {
            // singleton enregistre sans definition (le noyau lui-meme)
            return true;
        }
    }

    @Override
    public boolean isSingleton(String name) {
        // containsBean() runs first, so a null, unknown or abstract name gives false instead of an
        // exception.
        return containsBean(name) && context.isSingleton(name);
    }

    @Override
    public boolean isPrototype(String name) {
        return containsBean(name) && context.isPrototype(name);
    }

    @Override
    public Class<?> getBeanType(String name) {
        if (!containsBean(name)) {
            return null;
        }
        return context.getType(name);
    }

    /**
     * Les singletons du noyau dont le type est (ou herite de) type, dans l'ordre de leur declaration.
     */
    @Override
    public <T> List<T> getBeans(Class<T> type) {
        // false leaves out prototypes and other non-singleton scopes. The result keeps the
        // context's registration order and is a copy the caller may change.
        return new ArrayList<T>(context.getBeansOfType(type, false, true).values());
    }

    @Override
    public BeanDefinition createBeanDefinition(String parentName, String className, String scope) {
        GenericBeanDefinition definition = new GenericBeanDefinition();
        if (parentName != null && !parentName.isEmpty()) {
            definition.setParentName(parentName);
        }
        if (className != null && !className.isEmpty()) {
            definition.setBeanClassName(className);
        }
        // portee vide : celle du parent, sinon "singleton"
        definition.setScope(scope == null ? "" : scope);
        return new SpringBeanDefinition(definition);
    }

    @Override
    public void registerBean(String name, BeanDefinition beanDefinition) {
        if (!(beanDefinition instanceof SpringBeanDefinition)) {
            throw new IllegalArgumentException("Definition de bean inconnue de ce noyau : " + beanDefinition);
        }
        context.registerBeanDefinition(name,
                ((SpringBeanDefinition) beanDefinition).getSpringBeanDefinition().cloneBeanDefinition());
        LOGGER.debug("Bean {} enregistre : {}", name, beanDefinition);
    }

    @Override
    public synchronized void start() {
        if (started) {
            return;
        }
        // Kept so that a failed refresh puts back the kernel that was current before.
        Kernel previous = KernelHolder.getKernel();
        // courant des la creation des singletons : leurs champs @Inject peuvent etre lus a leur configuration
        KernelHolder.setKernel(this);
        try {
            context.refresh();
        } catch (RuntimeException e) {
            // started stays false after a failure here.
            KernelHolder.replace(this, previous);
            throw e;
        }
        started = true;
        LOGGER.info("Noyau demarre : {} beans", context.getBeanDefinitionCount());
    }

    @Override
    public synchronized void stop() {
        if (!started) {
            return;
        }
        // Cleared before close(), so isStarted() is false while beans are destroyed. A second
        // stop() returns at once even if close() throws.
        started = false;
        try {
            context.close();
        } finally {
            // Runs in finally, so the holder stops naming this kernel even if a bean's destruction
            // throws.
            KernelHolder.replace(this, null);
        }
        LOGGER.info("Noyau arrete");
    }

    public boolean isStarted() {
        return started;
    }

}

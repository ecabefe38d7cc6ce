/*
 * Bridges the kernel's lifecycle interfaces onto Spring's bean hooks. Before a bean's
 * initialization callbacks, it hands over the kernel, then the bean name, then runs configure, so
 * configure can rely on both already being set. Beans implementing Disposable are flagged for
 * destruction, where dispose runs and its runtime failures are only logged.
 */
package fr.quanenix.agriculture.o2.kernel.spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.config.DestructionAwareBeanPostProcessor;

import fr.quanenix.agriculture.o2.kernel.BeanNameAware;
import fr.quanenix.agriculture.o2.kernel.Configurable;
import fr.quanenix.agriculture.o2.kernel.Disposable;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelAware;

/**
 * Appels du noyau sur ses beans : {@link KernelAware#setKernel(Kernel)} puis
 * {@link BeanNameAware#setBeanName(String)} puis {@link Configurable#configure()} une fois les
 * proprietes positionnees ; {@link Disposable#dispose()} a leur destruction (arret du noyau pour les
 * singletons, fin de la portee pour les autres ; Spring ne detruit pas les prototypes).
 */
class KernelBeanPostProcessor implements DestructionAwareBeanPostProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(KernelBeanPostProcessor.class);

    /**
     * The single kernel handed to every KernelAware bean this processor sees.
     */
    private final Kernel kernel;

    KernelBeanPostProcessor(Kernel kernel) {
        this.kernel = kernel;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof KernelAware) {
            ((KernelAware) bean).setKernel(kernel);
        }
        if (bean instanceof BeanNameAware) {
            ((BeanNameAware) bean).setBeanName(beanName);
        }
        if (bean instanceof Configurable) {
            // Runtime exceptions pass through unchanged; checked ones are wrapped so Spring
            // reports the failing bean name and aborts its creation.
            try {
                ((Configurable) bean).configure();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new BeanInitializationException("Echec de la configuration du bean " + beanName, e);
            }
        }
        // The same instance is returned, so no proxy or replacement takes the bean's place.
        return bean;
    }

    @Override
    public boolean requiresDestruction(Object bean) {
        // Only Disposable beans are flagged, so Spring keeps no destruction callback for the
        // others.
        return bean instanceof Disposable;
    }

    @Override
    public void postProcessBeforeDestruction(Object bean, String beanName) throws BeansException {
        if (bean instanceof Disposable) {
            try {
                ((Disposable) bean).dispose();
            } catch (RuntimeException e) {
                // A failing dispose is logged rather than rethrown, so the error does not escape
                // this destruction callback.
                LOGGER.error("Echec de la liberation du bean {}", beanName, e);
            }
        }
    }

}

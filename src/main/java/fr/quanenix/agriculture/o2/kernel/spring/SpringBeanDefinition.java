package fr.quanenix.agriculture.o2.kernel.spring;

import org.springframework.beans.factory.support.AbstractBeanDefinition;

import fr.quanenix.agriculture.o2.kernel.BeanDefinition;

/**
 * Definition d'un bean du noyau : enveloppe une definition de bean Spring
 */
public class SpringBeanDefinition implements BeanDefinition {

    private final AbstractBeanDefinition springBeanDefinition;

    public SpringBeanDefinition(AbstractBeanDefinition springBeanDefinition) {
        // Rejected here, so getSpringBeanDefinition never returns null.
        if (springBeanDefinition == null) {
            throw new IllegalArgumentException("springBeanDefinition");
        }
        this.springBeanDefinition = springBeanDefinition;
    }

    /** La definition Spring enveloppee (ses proprietes peuvent etre completees avant l'enregistrement) */
    public AbstractBeanDefinition getSpringBeanDefinition() {
        // The same instance, not a copy: changes made before registerBean are kept.
        return springBeanDefinition;
    }

    @Override
    public String toString() {
        return springBeanDefinition.toString();
    }

}

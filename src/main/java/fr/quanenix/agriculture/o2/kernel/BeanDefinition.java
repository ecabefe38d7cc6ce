package fr.quanenix.agriculture.o2.kernel;

/**
 * Definition d'un bean du noyau, creee par {@link Kernel#createBeanDefinition(String, String, String)}
 */
public interface BeanDefinition {

}

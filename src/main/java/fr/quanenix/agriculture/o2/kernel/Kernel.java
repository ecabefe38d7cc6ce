package fr.quanenix.agriculture.o2.kernel;

import java.util.List;

/**
 * Conteneur des beans de l'application (controleurs, actions, fabriques, services...)
 */
public interface Kernel {

    /** Le bean de ce nom, ou null si le noyau n'en definit aucun */
    Object getBean(String name);

    /** Vrai si un bean (non abstrait) de ce nom est defini */
    boolean containsBean(String name);

    /** Vrai si le bean de ce nom est unique dans le noyau (portee "singleton") */
    boolean isSingleton(String name);

    /** Vrai si chaque demande du bean de ce nom en cree un nouveau (portee "prototype") */
    boolean isPrototype(String name);

    /**
     * Null-safety and the behaviour for an unknown name are up to the implementation.
     */
    Class<?> getBeanType(String name);

    /** Tous les beans dont le type est (ou herite de) type */
    <T> List<T> getBeans(Class<T> type);

    /**
     * Cree la definition d'un bean.
     * 
     * @param parentName nom du bean modele (ou null)
     * @param className classe du bean
     * @param scope portee : "singleton", "prototype" ou "session"
     */
    BeanDefinition createBeanDefinition(String parentName, String className, String scope);

    /**
     * Registers a definition from createBeanDefinition under this name.
     */
    void registerBean(String name, BeanDefinition beanDefinition);

    void start();

    void stop();

}

package fr.quanenix.agriculture.o2.kernel;

/**
 * Bean recevant le nom sous lequel le noyau l'a cree
 */
public interface BeanNameAware {

    /**
     * Called after setKernel and before configure(), with the name the bean is registered under.
     */
    void setBeanName(String name);

}

package fr.quanenix.agriculture.o2.kernel;

/**
 * Bean recevant le noyau qui l'a cree
 */
public interface KernelAware {

    /**
     * The first kernel callback, before setBeanName and configure().
     */
    void setKernel(Kernel kernel);

}

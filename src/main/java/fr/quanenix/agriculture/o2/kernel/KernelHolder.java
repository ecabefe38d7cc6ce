package fr.quanenix.agriculture.o2.kernel;

/**
 * Detient le dernier noyau demarre : celui qu'utilise l'injection des champs {@link Inject}
 * (aspect {@code fr.quanenix.agriculture.o2.kernel.aspect.InjectAspect}) sur les objets que le noyau
 * n'a pas crees (new, Hibernate, JSF...).
 */
public final class KernelHolder {

    /**
     * volatile, so getKernel, which is not synchronized, sees the last kernel set by another
     * thread.
     */
    private static volatile Kernel kernel;

    private KernelHolder() {
    }

    /** Le dernier noyau demarre et non arrete, ou null */
    public static Kernel getKernel() {
        return kernel;
    }

    /** Positionne le noyau courant (appele au demarrage d'un noyau) */
    public static synchronized void setKernel(Kernel newKernel) {
        kernel = newKernel;
    }

    /**
     * Remplace le noyau courant par replacement, seulement si le noyau courant est expected (arret ou
     * echec du demarrage d'un noyau qui n'est plus le dernier demarre : rien a faire).
     */
    public static synchronized void replace(Kernel expected, Kernel replacement) {
        // Reference comparison: stopping an older kernel leaves a newer current kernel in place.
        if (kernel == expected) {
            kernel = replacement;
        }
    }

}

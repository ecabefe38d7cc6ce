package fr.quanenix.agriculture.o2.kernel;

/**
 * Bean libere par le noyau a son arret
 */
public interface Disposable {

    /**
     * Called at destruction; a runtime exception is logged and does not propagate.
     */
    void dispose();

}

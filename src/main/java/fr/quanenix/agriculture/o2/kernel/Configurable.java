package fr.quanenix.agriculture.o2.kernel;

/**
 * Bean configure par le noyau une fois ses proprietes positionnees
 */
public interface Configurable {

    /**
     * Called once properties are set; a checked exception fails the bean's creation.
     */
    void configure() throws Exception;

}

package fr.quanenix.agriculture.o2.kernel;

import java.util.Map;

/**
 * Bean recevant des proprietes supplementaires
 */
public interface Extensible {

    /**
     * Extra properties; the raw Map carries no key or value types.
     */
    void setExtensions(Map extensions);

}

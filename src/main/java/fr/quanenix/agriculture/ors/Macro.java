package fr.quanenix.agriculture.ors;

import java.util.Map;

/**
 * Macro executee par un moteur de rapports, avec ses parametres nommes
 */
public interface Macro {

    void setName(String name);

    /**
     * Raw Map: key and value types are not constrained here.
     */
    void setParameters(Map parameters);

}

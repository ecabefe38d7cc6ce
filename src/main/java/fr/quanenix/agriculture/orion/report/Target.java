package fr.quanenix.agriculture.orion.report;

import java.io.Serializable;

/**
 * Destination d'un rapport généré.
 * 
 */

public interface Target extends Serializable {

    /**
     * Mappe le résultat du rapport dans un objet dont le type dépend de la
     * cible.
     * 
     * @return l'objet correspondant au résultat du rapport.
     */
    public Object getOutcome();

    /**
     * Script d'affichage du résultat.
     * 
     * @return script d'affichage du résultat.
     */
    public String getScript();

    /**
     * Script d'affichage du résultat dans la fenêtre spécifiée.
     * 
     * @param windowName
     *            nom de la fenêtre d'affichage du résultat.
     * @return script d'affichage du résultat.
     */
    public String getScript(String windowName);

    /**
     * Target extends Serializable, so every non-transient field of an implementation must be
     * serializable for serialization to succeed.
     */
    public String getName();
}

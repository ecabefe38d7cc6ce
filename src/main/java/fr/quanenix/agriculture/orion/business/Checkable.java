package fr.quanenix.agriculture.orion.business;

import fr.quanenix.agriculture.orion.message.RuleReport;

/**
 * Implemented by objects that check their own attribute values and return the outcome as a
 * RuleReport.
 */
public interface Checkable {

    /**
     * Vérifie la valeur des attributs en utilisant les groupes donnés 
     * comme valeurs paramètres.
     * 
     * @param group,
     *            tableau de classes indiquant les groupes dont les contraintes
     *            seront valides.
     * @return RuleReport
     */
    public RuleReport validate(Class<?>... group);
}

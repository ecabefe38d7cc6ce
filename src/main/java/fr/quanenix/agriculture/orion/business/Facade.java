/*
 * Gives PersistentEntity default behaviour for objects with no stored identity: getIdentifier
 * returns null, breakAssociations does nothing and isTransient returns false. Its only state is a
 * Class reached through final accessors.
 */
package fr.quanenix.agriculture.orion.business;

import java.io.Serializable;

/**
 * <p>
 * Classe racine des Facades planantes sur des PersistentEntite.
 * </p>
 */
public abstract class Facade implements PersistentEntity {

    private Class facadedClass;

    @Override
    public Serializable getIdentifier() {
        return null;
    }

    public void breakAssociations() {
    }

    public boolean isTransient() {
        return false;
    }

    public final Class getFacadedClass() {
        return this.facadedClass;
    }

    public final void setFacadedClass(Class facadedClass) {
        this.facadedClass = facadedClass;
    }
}

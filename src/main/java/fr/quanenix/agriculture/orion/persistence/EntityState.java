package fr.quanenix.agriculture.orion.persistence;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Etat d'une entite : la valeur de chacune de ses proprietes persistantes
 */
public class EntityState implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String[] propertyNames;

    private final Object[] values;

    /**
     * Both arrays are kept as given, and index i of values belongs to index i of names.
     * propertyNames must not be null.
     */
    public EntityState(String[] propertyNames, Object[] values) {
        this.propertyNames = propertyNames;
        this.values = values;
    }

    public String[] getPropertyNames() {
        return propertyNames;
    }

    public Object[] getValues() {
        return values;
    }

    /**
     * @return la valeur de la propriete, null si elle n'est pas dans l'etat
     */
    public Object getValue(String propertyName) {
        // Example: names {"a","b"}, values {1,2}: "b" gives 2, "c" gives null. With duplicate
        // names, the first one wins.
        int index = Arrays.asList(propertyNames).indexOf(propertyName);
        return index < 0 || values == null ? null : values[index];
    }

}

package fr.quanenix.agriculture.orion.preference;

import java.io.Serializable;

/**
 * Attribut d'une préférence : un nom, une valeur et le type de la valeur (le nom de sa classe,
 * ou un nom de type propre à la préférence, comme celui de la requête d'une préférence de requête).
 */
public class AttributeInfos implements Serializable {

    /**
     * Changing this value stops previously serialized instances from being read back.
     */
    private static final long serialVersionUID = 1L;

    /** Nom de l'attribut, unique dans sa préférence. */
    private String name;

    /** Valeur de l'attribut. */
    private Object value;

    /** Type de la valeur. */
    private String type;

    /**
     * Constructeur par défaut.
     */
    public AttributeInfos() {
        super();
    }

    /**
     * @param name le nom de l'attribut
     * @param value la valeur de l'attribut
     * @param type le type de la valeur
     */
    public AttributeInfos(String name, Object value, String type) {
        // The name becomes the key under which Preference stores this attribute. Renaming the
        // attribute after it has been added does not move it in that map.
        this.name = name;
        this.value = value;
        this.type = type;
    }

    /**
     * @return le nom de l'attribut
     */
    public String getName() {
        return name;
    }

    /**
     * @param name le nom de l'attribut
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return la valeur de l'attribut
     */
    public Object getValue() {
        return value;
    }

    /**
     * @param value la valeur de l'attribut
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * @return le type de la valeur
     */
    public String getType() {
        return type;
    }

    /**
     * @param type le type de la valeur
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Name "rows", value 20 and type "java.lang.Integer" print as "rows=20
        // (java.lang.Integer)". Null fields print as "null".
        return name + "=" + value + " (" + type + ")";
    }
}

package fr.quanenix.agriculture.orion.query;

import java.io.Serializable;

/**
 * Critère d'une expression simple : la propriété visée, l'alias de l'expression
 * dans la requête et l'alias de la jointure d'où part la propriété.
 */
public class Criterion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String propertyName;
    private String alias;
    /**
     * Null until set, meaning the property starts from the queried object rather than from a join.
     */
    private String from;
    private String label;

    /**
     * Critère sur une propriété ; l'alias est le nom de la propriété.
     * 
     * @param propertyName
     *            nom de la propriété
     */
    public Criterion(String propertyName) {
        // The alias defaults to the property name, so two criteria on the same property share an
        // alias unless the two-argument constructor is used.
        this(propertyName, propertyName);
    }

    /**
     * @param propertyName
     *            nom de la propriété
     * @param alias
     *            alias de l'expression dans la requête
     */
    public Criterion(String propertyName, String alias) {
        this.propertyName = propertyName;
        this.alias = alias;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * @return l'alias de la jointure d'où part la propriété, null pour l'objet
     *         requêté
     */
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

package fr.quanenix.agriculture.orion.business;

import fr.quanenix.agriculture.orion.query.Expression;

/**
 * Façade sur une propriété d'une entité persistante (la classe facadée) : elle porte le nom de
 * la propriété et une valeur, et fournit l'expression de requête qui sélectionne les entités
 * dont la propriété correspond à cette valeur (voir dao.defaults.ExpressionBuilder).
 */
public abstract class FacadedProperty extends Facade {

    /**
     * Name and value both start null and nothing here checks them, so getExpression can be reached
     * while either is still unset.
     */
    private static final long serialVersionUID = 1L;

    /** Nom de la propriété facadée. */
    private String name;

    /** Valeur de la propriété. */
    private Object value;

    /**
     * @return l'expression de requête sur la propriété
     */
    public abstract Expression getExpression();

    /**
     * @return le nom de la propriété facadée
     */
    public String getName() {
        return name;
    }

    /**
     * @param name le nom de la propriété facadée
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return la valeur de la propriété
     */
    public Object getValue() {
        return value;
    }

    /**
     * @param value la valeur de la propriété
     */
    public void setValue(Object value) {
        // The value is kept exactly as given: no copy is made and no check is done against the
        // type of the property.
        this.value = value;
    }
}

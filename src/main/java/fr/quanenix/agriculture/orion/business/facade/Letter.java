package fr.quanenix.agriculture.orion.business.facade;

import fr.quanenix.agriculture.orion.business.FacadedProperty;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.StartsWith;

/**
 * <p>
 * Classe gerant des Strings uniquements indexables par :
 * <UL>
 * <LI>Une lettre;</LI>
 * <LI>Un chiffre.</LI>
 * </UL>
 * </p>
 * 
 */
public class Letter extends FacadedProperty {
    /**
     * Constructeur.
     */
    public Letter() {
    }

    /**
     * Constructeur.
     * 
     * @param value String.
     */
    public Letter(String value) {
        // The no-argument constructor runs first, then the value is set.
        this();
        setValue(value);
    }

    /**
     * Prefix match on the held value: a value of "B" selects names starting with B.
     */
    @Override
    public Expression getExpression() {
        return new SimpleExpression(new Criterion(getName()),
            new StartsWith(), getValue());
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Throws NullPointerException when the value is null.
        return getValue().toString();
    }
}

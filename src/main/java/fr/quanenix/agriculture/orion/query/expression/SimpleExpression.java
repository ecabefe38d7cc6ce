package fr.quanenix.agriculture.orion.query.expression;

import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Expression "critère opérateur valeur". La valeur est en principe un
 * {@link fr.quanenix.agriculture.orion.query.Parameter}, ou null.
 */
public class SimpleExpression implements Expression {

    private static final long serialVersionUID = 1L;

    private Criterion criterion;
    private Operator operator;
    /**
     * Declared as Object: normally a Parameter, or null when the operator is unary such as IsNull.
     */
    private Object value;

    /**
     * @param criterion
     *            critère
     * @param operator
     *            opérateur
     * @param value
     *            valeur, peut être null
     */
    public SimpleExpression(Criterion criterion, Operator operator, Object value) {
        // No check is made that the value suits the operator, for example a value given to a unary
        // operator.
        this.criterion = criterion;
        this.operator = operator;
        this.value = value;
    }

    public Criterion getCriterion() {
        return criterion;
    }

    public void setCriterion(Criterion criterion) {
        this.criterion = criterion;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

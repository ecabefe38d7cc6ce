/*
 * Holds a java.util.Date as a FacadedProperty, defaulting to the current time, and prints it as
 * dd/MM/yyyy through a formatter made once per instance. Its query expression tests the criterion
 * named by getName() for equality with a Parameter built from "date" and null, not with the held
 * value.
 */
package fr.quanenix.agriculture.orion.business.facade;

import fr.quanenix.agriculture.orion.business.FacadedProperty;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.Equals;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <p>
 * Dates.
 * </p>
 */
public class Date extends FacadedProperty {
    private DateFormat formater;

    public Date() {
        this(Calendar.getInstance().getTime());
    }

    public Date(java.util.Date value) {
        setValue(value);
        this.formater = createFormater();
    }

    @Override
    public Expression getExpression() {
        return new SimpleExpression(new Criterion(getName()), new Equals(),
            new Parameter("date", null));
    }

    @Override
    public String toString() {
        return this.formater.format(getValue());
    }

    /**
     * Called from the constructor, so an override runs before subclass fields are set and must not
     * use them.
     */
    protected DateFormat createFormater() {
        return new SimpleDateFormat("dd/MM/yyyy");
    }
}

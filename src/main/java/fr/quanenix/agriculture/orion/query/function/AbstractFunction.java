package fr.quanenix.agriculture.orion.query.function;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base des fonctions : porte la liste des arguments.
 */
public abstract class AbstractFunction implements Function {

    private static final long serialVersionUID = 1L;

    private List<Expression> args = new ArrayList<Expression>();

    /**
     * @param args
     *            arguments de la fonction
     */
    protected AbstractFunction(Expression... args) {
        // The varargs elements are copied into this list, so later changes to the caller's array
        // do not reach the arguments.
        this.args.addAll(Arrays.asList(args));
    }

    @Override
    public List<Expression> getArgs() {
        // The live list is returned, so callers can add arguments after construction.
        return args;
    }
}

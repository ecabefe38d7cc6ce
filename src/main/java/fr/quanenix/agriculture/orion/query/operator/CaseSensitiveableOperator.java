/*
 * Base for text operators that carry a mutable case-sensitivity flag, read and written through the
 * CaseSensitiveable accessors. Subclasses supply only their label.
 */
package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.CaseSensitiveable;
import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Opérateur sur du texte, sensible ou non à la casse.
 */
public abstract class CaseSensitiveableOperator extends Operator implements CaseSensitiveable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false, so every new operator is case-insensitive until setCaseSensitive(true) is
     * called.
     */
    private boolean caseSensitive;

    /**
     * Protected, so only subclasses provide the label passed to Operator.
     */
    protected CaseSensitiveableOperator(String label) {
        super(label);
    }

    @Override
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
}

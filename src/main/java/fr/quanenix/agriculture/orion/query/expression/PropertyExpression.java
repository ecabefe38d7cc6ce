package fr.quanenix.agriculture.orion.query.expression;

import fr.quanenix.agriculture.orion.query.Expression;

/**
 * Référence à une propriété, écrite telle quelle (par exemple
 * <code>a.area</code>), notamment comme argument d'une fonction.
 */
public class PropertyExpression implements Expression {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * @param name
     *            propriété, préfixée de son alias
     */
    public PropertyExpression(String name) {
        // Written as given, so the name must carry its alias prefix, as in a.area.
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

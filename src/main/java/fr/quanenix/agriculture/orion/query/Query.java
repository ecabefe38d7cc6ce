package fr.quanenix.agriculture.orion.query;

/**
 * Requête sur une classe métier.
 */
public class Query extends AbstractBaseQuery {

    private static final long serialVersionUID = 1L;

    public Query() {
    }

    /**
     * @param clazz
     *            classe métier requêtée
     */
    public Query(Class<?> clazz) {
        super(clazz);
    }

    /**
     * Requête reprenant une sous-requête.
     * 
     * @param subQuery
     *            sous-requête copiée
     */
    public Query(SubQuery subQuery) {
        // Translator accepts only Query, so this is how a subquery is translated on its own.
        super(subQuery);
    }
}

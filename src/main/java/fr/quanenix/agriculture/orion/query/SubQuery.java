package fr.quanenix.agriculture.orion.query;

/**
 * Sous-requête, utilisable comme expression d'une autre requête.
 */
public class SubQuery extends AbstractBaseQuery implements Expression {

    private static final long serialVersionUID = 1L;

    /**
     * False by default, so the select clause gives the object unless set.
     */
    private boolean useIdentifierInSelectClause;

    /**
     * Sous-requête reprenant une requête.
     * 
     * @param query
     *            requête copiée
     */
    public SubQuery(Query query) {
        // With Query(SubQuery), this lets a query become an expression of another query and back.
        super(query);
    }

    /**
     * @return true si la clause select donne l'identifiant et non l'objet
     */
    public boolean isUseIdentifierInSelectClause() {
        return useIdentifierInSelectClause;
    }

    public void setUseIdentifierInSelectClause(boolean useIdentifierInSelectClause) {
        this.useIdentifierInSelectClause = useIdentifierInSelectClause;
    }
}

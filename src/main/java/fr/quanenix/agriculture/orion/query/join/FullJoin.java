package fr.quanenix.agriculture.orion.query.join;

import fr.quanenix.agriculture.orion.query.Join;

/**
 * Jointure externe complète (sans chargement).
 */
public class FullJoin extends Join {

    private static final long serialVersionUID = 1L;

    /**
     * @see Join#Join(String, String, String, boolean)
     */
    public FullJoin(String from, String on, String alias) {
        // Fetch is always false; this constructor offers no way to load the association.
        super(from, on, alias, false);
    }
}

package fr.quanenix.agriculture.orion.query.join;

import fr.quanenix.agriculture.orion.query.Join;

/**
 * Jointure externe droite.
 */
public class RightOuterJoin extends Join {

    private static final long serialVersionUID = 1L;

    /**
     * @see Join#Join(String, String, String, boolean)
     */
    public RightOuterJoin(String from, String on, String alias, boolean fetch) {
        // The fetch flag is passed through; a null from means the root object.
        super(from, on, alias, fetch);
    }
}

package fr.quanenix.agriculture.orion.query.join;

import fr.quanenix.agriculture.orion.query.Join;

/**
 * Jointure externe gauche.
 */
public class LeftOuterJoin extends Join {

    private static final long serialVersionUID = 1L;

    /**
     * @see Join#Join(String, String, String, boolean)
     */
    public LeftOuterJoin(String from, String on, String alias, boolean fetch) {
        // The fetch flag is passed through; a null from means the root object.
        super(from, on, alias, fetch);
    }
}

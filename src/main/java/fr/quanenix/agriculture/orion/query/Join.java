package fr.quanenix.agriculture.orion.query;

/**
 * Jointure d'une requête sur une association.
 */
public abstract class Join implements QueryFragment {

    private static final long serialVersionUID = 1L;

    /**
     * Null means the join starts from the queried object.
     */
    private String from;
    private String on;
    private String alias;
    /**
     * No setters: a join keeps the path, alias and fetch flag it was built with.
     */
    private boolean fetch;

    /**
     * @param from
     *            alias d'où part la jointure, null pour l'objet requêté
     * @param on
     *            chemin de l'association jointe
     * @param alias
     *            alias donné à la jointure
     * @param fetch
     *            true pour charger l'association avec l'objet
     */
    protected Join(String from, String on, String alias, boolean fetch) {
        this.from = from;
        this.on = on;
        this.alias = alias;
        this.fetch = fetch;
    }

    public String getFrom() {
        return from;
    }

    public String getOn() {
        return on;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isFetch() {
        return fetch;
    }
}

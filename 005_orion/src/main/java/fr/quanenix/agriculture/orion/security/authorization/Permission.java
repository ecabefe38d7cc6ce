package fr.quanenix.agriculture.orion.security.authorization;

import java.io.Serializable;

/**
 * Permission demandée sur une ressource (action, entité persistante, composant) :
 * "execute", "create", "update", "delete", "rendered"... Deux permissions de même nom sont égales.
 */
public class Permission implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Nom de la permission. */
    private final String name;

    /**
     * @param name le nom de la permission
     */
    public Permission(String name) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        this.name = name;
    }

    /**
     * @return le nom de la permission
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Permission && name.equals(((Permission) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

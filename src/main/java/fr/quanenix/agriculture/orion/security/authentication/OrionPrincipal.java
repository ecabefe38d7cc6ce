package fr.quanenix.agriculture.orion.security.authentication;

import java.io.Serializable;
import java.security.Principal;

/**
 * Principal d'un utilisateur authentifié, tel que le module de connexion le range dans le
 * sujet : il porte les informations d'identification de l'utilisateur et a pour nom son
 * identifiant de connexion.
 */
public class OrionPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    /** Les informations d'identification de l'utilisateur. */
    private final OrionCredentials orionCredentials;

    /**
     * @param orionCredentials les informations d'identification de l'utilisateur
     */
    public OrionPrincipal(OrionCredentials orionCredentials) {
        // Rejects null here so that getName and getOrionCredentials never have to handle missing
        // credentials.
        if (orionCredentials == null) {
            throw new NullPointerException("orionCredentials");
        }
        this.orionCredentials = orionCredentials;
    }

    /**
     * @return les informations d'identification de l'utilisateur
     */
    public OrionCredentials getOrionCredentials() {
        return orionCredentials;
    }

    /**
     * @return l'identifiant de connexion de l'utilisateur
     */
    @Override
    public String getName() {
        return orionCredentials.getLogin();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OrionPrincipal)) {
            return false;
        }
        // Equality uses the login only: two principals wrapping different credential objects with
        // the same login are equal, and two null logins are equal.
        String name = getName();
        String otherName = ((OrionPrincipal) other).getName();
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: hashes the login alone, and a null login gives 0.
        String name = getName();
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "OrionPrincipal[" + getName() + "]";
    }
}

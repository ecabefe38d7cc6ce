package fr.quanenix.agriculture.orion.security.authentication;

import fr.quanenix.agriculture.orion.business.BaseEntity;
import fr.quanenix.agriculture.orion.security.authorization.Role;

import java.io.Serializable;

/**
 * Informations d'identification d'un utilisateur : son identifiant de connexion, son mot de
 * passe et son rôle par défaut. Le rôle courant, choisi pour la session, n'est pas persistant.
 */
public class OrionCredentials extends BaseEntity {

    /**
     * Extends BaseEntity and is persisted with its login, password and default role; only the
     * current role is left out of serialization.
     */
    private static final long serialVersionUID = 1L;

    /** Identifiant technique. */
    private Long id;

    /** Identifiant de connexion. */
    private String login;

    /** Mot de passe. */
    private String password;

    /** Rôle pris à la connexion. */
    private Role defaultRole;

    /** Rôle de la session en cours (non persistant). */
    private transient Role currentRole;

    /**
     * Constructeur par défaut.
     */
    public OrionCredentials() {
        super();
    }

    /**
     * @param login l'identifiant de connexion
     */
    public OrionCredentials(String login) {
        // Chains to the default constructor so that any set-up done there also applies when a
        // login is given.
        this();
        this.login = login;
    }

    /**
     * @return l'identifiant technique
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id l'identifiant technique
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return l'identifiant de connexion
     */
    public String getLogin() {
        return login;
    }

    /**
     * @param login l'identifiant de connexion
     */
    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * @return le mot de passe
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password le mot de passe
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return le rôle pris à la connexion
     */
    public Role getDefaultRole() {
        return defaultRole;
    }

    /**
     * @param defaultRole le rôle pris à la connexion
     */
    public void setDefaultRole(Role defaultRole) {
        this.defaultRole = defaultRole;
    }

    /**
     * @return le rôle de la session en cours
     */
    public Role getCurrentRole() {
        return currentRole;
    }

    /**
     * @param currentRole le rôle de la session en cours
     */
    public void setCurrentRole(Role currentRole) {
        // The field is transient, so a deserialized instance has a null current role until it is
        // set again for the session.
        this.currentRole = currentRole;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getIdentifier() {
        // Null until a technical id has been assigned.
        return getId();
    }

    @Override
    public String toString() {
        // Returns the login, possibly null; RoleForPrincipal.toString prints credentials through
        // this method.
        return getLogin();
    }
}

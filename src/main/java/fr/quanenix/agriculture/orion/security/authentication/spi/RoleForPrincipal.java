package fr.quanenix.agriculture.orion.security.authentication.spi;

import fr.quanenix.agriculture.orion.business.BaseEntity;
import fr.quanenix.agriculture.orion.security.authentication.OrionCredentials;
import fr.quanenix.agriculture.orion.security.authorization.Role;

import java.io.Serializable;

/**
 * Attribution d'un rôle à un utilisateur (désigné par ses informations d'identification).
 * L'application du rôle est celle du rôle attribué.
 */
public class RoleForPrincipal extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /** Identifiant technique. */
    private Long id;

    /** L'utilisateur. */
    private OrionCredentials credentials;

    /** Le rôle attribué. */
    private Role role;

    /**
     * Constructeur par défaut.
     */
    public RoleForPrincipal() {
        super();
    }

    /**
     * @param credentials l'utilisateur
     * @param role le rôle attribué
     */
    public RoleForPrincipal(OrionCredentials credentials, Role role) {
        // Stores both references as given; none is checked for null.
        this();
        this.credentials = credentials;
        this.role = role;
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
     * @return l'utilisateur
     */
    public OrionCredentials getCredentials() {
        return credentials;
    }

    /**
     * @param credentials l'utilisateur
     */
    public void setCredentials(OrionCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * @return le rôle attribué
     */
    public Role getRole() {
        return role;
    }

    /**
     * @param role le rôle attribué
     */
    public void setRole(Role role) {
        this.role = role;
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
        // Prints "login : roleName" through both toString methods; a missing side prints as
        // "null".
        return credentials + " : " + role;
    }
}

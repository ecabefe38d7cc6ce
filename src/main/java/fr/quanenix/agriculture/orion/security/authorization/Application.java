package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;

/**
 * Application connue du modèle de sécurité : les rôles sont définis pour une application,
 * et un utilisateur choisit son rôle parmi ceux de l'application courante.
 */
public class Application extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /** Identifiant technique. */
    private Long id;

    /** Nom de l'application, qui l'identifie fonctionnellement. */
    private String name;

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
     * @return le nom de l'application
     */
    public String getName() {
        return name;
    }

    /**
     * @param name le nom de l'application
     */
    public void setName(String name) {
        this.name = name;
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
        // The name identifies the application; ApplicationRolesDAO passes it to RoleDAO to look up
        // a principal's roles.
        return getName();
    }
}

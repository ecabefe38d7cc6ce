package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Groupe de permissions du modèle de sécurité, accordé à des rôles. Les écrans d'administration
 * de la sécurité naviguent depuis un groupe ou depuis un rôle (voir AuthorizationViewPolicy).
 */
public class Group extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /** Identifiant technique. */
    private Long id;

    /** Nom du groupe. */
    private String name;

    /** Permissions du groupe. */
    private Set<Permission> permissions = new HashSet<Permission>();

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
     * @return le nom du groupe
     */
    public String getName() {
        return name;
    }

    /**
     * @param name le nom du groupe
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return les permissions du groupe
     */
    public Set<Permission> getPermissions() {
        // Returns the live set: changes made through it change the group.
        return permissions;
    }

    /**
     * @param permissions les permissions du groupe
     */
    public void setPermissions(Set<Permission> permissions) {
        // Stores the given set itself. Null is accepted, and Role.getAllPermissions then skips
        // this group.
        this.permissions = permissions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getIdentifier() {
        return getId();
    }

    @Override
    public String toString() {
        return getName();
    }
}

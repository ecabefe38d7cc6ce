package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Rôle d'une application. Un utilisateur connecté agit sous un rôle (le rôle courant du
 * contexte de sécurité), choisi parmi les rôles qui lui sont attribués dans l'application.
 * Le rôle accorde ses permissions et celles de ses groupes.
 */
public class Role extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /** Identifiant technique. */
    private Long id;

    /** Nom du rôle. */
    private String name;

    /** Application à laquelle le rôle appartient. */
    private Application application;

    /** Permissions accordées par le rôle lui-même. */
    private Set<Permission> permissions = new HashSet<Permission>();

    /** Groupes de permissions accordés au rôle. */
    private Set<Group> groups = new HashSet<Group>();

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
     * @return le nom du rôle
     */
    public String getName() {
        return name;
    }

    /**
     * @param name le nom du rôle
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return l'application à laquelle le rôle appartient
     */
    public Application getApplication() {
        return application;
    }

    /**
     * @param application l'application à laquelle le rôle appartient
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * @return les permissions accordées par le rôle lui-même
     */
    public Set<Permission> getPermissions() {
        return permissions;
    }

    /**
     * @param permissions les permissions accordées par le rôle lui-même
     */
    public void setPermissions(Set<Permission> permissions) {
        this.permissions = permissions;
    }

    /**
     * @return les groupes de permissions accordés au rôle
     */
    public Set<Group> getGroups() {
        return groups;
    }

    /**
     * @param groups les groupes de permissions accordés au rôle
     */
    public void setGroups(Set<Group> groups) {
        this.groups = groups;
    }

    /**
     * @return les permissions du rôle et de ses groupes
     */
    public Set<Permission> getAllPermissions() {
        // Returns a new set each time, so changing the result never changes the role or its
        // groups.
        Set<Permission> all = new HashSet<Permission>();
        // Null sets are skipped, whether the role's own or a group's.
        if (permissions != null) {
            all.addAll(permissions);
        }
        if (groups != null) {
            for (Group group : groups) {
                if (group.getPermissions() != null) {
                    all.addAll(group.getPermissions());
                }
            }
        }
        // Duplicates merge through Permission.equals. For example, if the role grants ("x.A",
        // "execute") and a group grants the same plus ("*", "rendered"), the result holds 2
        // entries.
        return all;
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

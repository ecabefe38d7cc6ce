package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;

/**
 * Permission sur une ressource : son nom est l'opération ("execute", "create", "update", "delete",
 * "rendered"...), sa ressource ce à quoi elle s'applique (identifiant ou classe d'une action, classe
 * d'une entité, identifiant ou classe d'un composant ; {@link #ANY} pour toutes).
 * <p>
 * Les aspects d'autorisation demandent une permission sans ressource ({@link #Permission(String)}),
 * que la politique compare aux permissions accordées, persistantes, d'un rôle ou de ses groupes.
 * Deux permissions de même nom et de même ressource sont égales.
 */
public class Permission extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /** Ressource ou opération quelconque. */
    public static final String ANY = "*";

    /** Identifiant technique. */
    private Long id;

    /** Ressource à laquelle la permission s'applique, null pour une permission demandée. */
    private String resource;

    /** Nom de la permission (l'opération). */
    private String name;

    /**
     * Constructeur de la persistance.
     */
    protected Permission() {
        // Leaves the name null; the public constructors are the ones that enforce a non-null name.
        super();
    }

    /**
     * @param name le nom de la permission
     */
    public Permission(String name) {
        this(null, name);
    }

    /**
     * @param resource la ressource à laquelle la permission s'applique ({@link #ANY} pour toutes)
     * @param name le nom de la permission ({@link #ANY} pour toutes)
     */
    public Permission(String resource, String name) {
        this();
        // equals, hashCode and implies call name.equals and name.hashCode, so a null name is
        // rejected here.
        if (name == null) {
            throw new NullPointerException("name");
        }
        this.resource = resource;
        this.name = name;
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
     * @return la ressource à laquelle la permission s'applique
     */
    public String getResource() {
        return resource;
    }

    /**
     * @return le nom de la permission
     */
    public String getName() {
        return name;
    }

    /**
     * @param requested la permission demandée
     * @param resources les noms de la ressource sur laquelle elle est demandée
     * @return vrai si cette permission accordée couvre la permission demandée sur cette ressource
     */
    public boolean implies(Permission requested, Iterable<String> resources) {
        // The name check comes first: a granted name that is neither ANY nor the requested name
        // fails whatever the resource.
        if (!ANY.equals(name) && !name.equals(requested.getName())) {
            return false;
        }
        // A granted ANY resource covers every resource, including a request made with no names at
        // all.
        if (ANY.equals(resource)) {
            return true;
        }
        // Otherwise one of the names must equal the granted resource. For example ("x.SaveAction",
        // "execute") implies a request for "execute" on ["save", "x.SaveAction"].
        for (String candidate : resources) {
            if (candidate != null && candidate.equals(resource)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getIdentifier() {
        return getId();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Permission)) {
            return false;
        }
        Permission permission = (Permission) other;
        // The technical id is ignored: a requested permission and a persisted one with the same
        // name and resource are equal.
        return name.equals(permission.getName())
            && (resource == null ? permission.getResource() == null : resource.equals(permission.getResource()));
    }

    @Override
    public int hashCode() {
        // Example: name "a" with a null resource gives 31 * 97 + 0 = 3007.
        return 31 * name.hashCode() + (resource == null ? 0 : resource.hashCode());
    }

    @Override
    public String toString() {
        // Example: "execute : x.SaveAction", or just "execute" for a requested permission.
        return resource == null ? name : name + " : " + resource;
    }
}

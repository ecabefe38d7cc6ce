package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;

/**
 * Rôle d'une application. Un utilisateur connecté agit sous un rôle (le rôle courant du
 * contexte de sécurité), choisi parmi les rôles qui lui sont attribués dans l'application.
 */
public class Role extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /** Identifiant technique. */
    private Long id;

    /** Nom du rôle. */
    private String name;

    /** Application à laquelle le rôle appartient. */
    private Application application;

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

package fr.quanenix.agriculture.orion.preference;

import fr.quanenix.agriculture.orion.business.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Propriétaire de préférences : un membre (utilisateur) ou une communauté.
 */
public abstract class Owner extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /** Identifiant technique. */
    private Long id;

    /** Nom du propriétaire. */
    private String name;

    /** Les préférences possédées. */
    private List<Preference> preferences = new ArrayList<Preference>();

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
     * @return le nom du propriétaire
     */
    public String getName() {
        return name;
    }

    /**
     * @param name le nom du propriétaire
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return les préférences possédées
     */
    public List<Preference> getPreferences() {
        // This is the live list; the service appends each new query preference to it after saving
        // it.
        return preferences;
    }

    /**
     * @param preferences les préférences possédées
     */
    public void setPreferences(List<Preference> preferences) {
        this.preferences = preferences;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getIdentifier() {
        // Null while the id has not been set.
        return getId();
    }

    @Override
    public String toString() {
        // May return null when no name is set; the service logs owners through this method.
        return getName();
    }
}

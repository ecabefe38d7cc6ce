package fr.quanenix.agriculture.orion.preference;

import java.util.ArrayList;
import java.util.List;

/**
 * Membre : un utilisateur propriétaire de préférences, qui peut appartenir à des communautés
 * (ou les administrer) et choisir ses préférences de requête par défaut.
 */
public class Member extends Owner {

    private static final long serialVersionUID = 1L;

    /** Les préférences de requête par défaut du membre (une par formulaire de requête). */
    private List<QueryPreference> defaultQueryPreferences = new ArrayList<QueryPreference>();

    /**
     * @return les préférences de requête par défaut du membre
     */
    public List<QueryPreference> getDefaultQueryPreferences() {
        // This is the live list, changed in place by the service. The service keeps it in step
        // with QueryPreference.getDefaultQueryPreferenceMembers() and allows one default per form;
        // nothing here checks that.
        return defaultQueryPreferences;
    }

    /**
     * @param defaultQueryPreferences les préférences de requête par défaut du membre
     */
    public void setDefaultQueryPreferences(List<QueryPreference> defaultQueryPreferences) {
        this.defaultQueryPreferences = defaultQueryPreferences;
    }
}

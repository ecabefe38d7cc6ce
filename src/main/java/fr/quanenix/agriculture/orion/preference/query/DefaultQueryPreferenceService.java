package fr.quanenix.agriculture.orion.preference.query;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.helper.PreferenceHelper;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.preference.AbstractPreferenceableService;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.preference.QueryPreference;
import fr.quanenix.agriculture.orion.query.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service des préférences de requête (bean du noyau {@code fr.quanenix.agriculture.orion.preference.query.QueryPreferenceService}).
 * <p>
 * Une préférence de requête appartient à un membre ; elle est rattachée à un formulaire de requête par son
 * {@code objectId} (l'identifiant du formulaire) et garde la requête en XML (XStream). Son nom est unique parmi les
 * préférences du membre pour ce formulaire. Le membre la partage avec certaines de ses communautés : leurs membres et
 * administrateurs la voient alors parmi les préférences du formulaire. Chaque membre a au plus une préférence par
 * défaut par formulaire, appliquée à l'ouverture du formulaire.
 */
public class DefaultQueryPreferenceService extends AbstractPreferenceableService implements QueryPreferenceService {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultQueryPreferenceService.class);

    /**
     * The HQL below names the entity by its fully qualified class name.
     */
    private static final String QUERY_PREFERENCE = QueryPreference.class.getName();

    // ------------------------------------------------------------------------
    // PreferenceableService
    // ------------------------------------------------------------------------

    /**
     * @return les préférences du formulaire que voit l'utilisateur (les siennes et celles partagées avec ses
     *         communautés)
     */
    @Override
    @Transactional
    public Collection getCurrentUserPreferencesForControllerId(String controllerId) throws Exception {
        return getAllQueryPreferencesForQueryForm(controllerId);
    }

    /**
     * @return les préférences de l'utilisateur pour le formulaire, à gérer
     */
    @Override
    @Transactional
    public Collection getCurrentUserManagementPreferencesForControllerId(String controllerId) throws Exception {
        return getQueryPreferencesForManagement(controllerId);
    }

    @Override
    @Transactional
    public void setCurrentUserDefaultPreferenceForControllerId(String controllerId, Object preference)
            throws Exception {
        // Throws ClassCastException when the object is not a QueryPreference.
        setCurrentUserDefaultQueryPreference((QueryPreference) preference, controllerId);
    }

    @Override
    @Transactional
    public void deleteCurrentUserDefaultPreferenceForControllerId(String controllerId, Object preference)
            throws Exception {
        deleteCurrentUserDefaultPreference((QueryPreference) preference, controllerId);
    }

    // ------------------------------------------------------------------------
    // QueryPreferenceService
    // ------------------------------------------------------------------------

    @Override
    @Transactional
    public Collection getQueryPreferencesForManagement(String queryFormId) throws Exception {
        Member member = findCurrentMember();
        // Without a current member the result is an empty list, never null.
        return member == null ? new ArrayList<QueryPreference>() : mark(findOwned(member, queryFormId), member);
    }

    @Override
    @Transactional
    public Collection getAllQueryPreferencesForQueryForm(String queryFormId) throws Exception {
        Member member = findCurrentMember();
        List<QueryPreference> preferences = new ArrayList<QueryPreference>();
        if (member == null) {
            return preferences;
        }
        // Owned preferences come first. Shared ones already in the list, such as a member's own
        // preference shared with his community, are skipped by contains().
        preferences.addAll(findOwned(member, queryFormId));
        // lues dans la base, non dans les collections des communautés : celles de la session d'un autre utilisateur
        // restent en l'état où elle les a lues (partage retiré depuis, par exemple)
        List<Community> communities = getCommunitiesOf(member);
        // Skipping the query when there are no communities avoids binding an empty list to the in
        // clause.
        if (!communities.isEmpty()) {
            // distinct is needed because a preference shared with several of the member's
            // communities would otherwise come back once per community.
            for (Object shared : find("select distinct p from " + QUERY_PREFERENCE + " p join p.communities c"
                    + " where c in (:communities) and p.objectId = :form", "communities", communities, "form",
                    queryFormId)) {
                if (!preferences.contains(shared)) {
                    preferences.add((QueryPreference) shared);
                }
            }
        }
        // Sorts by name, ignoring case, with the id breaking ties. For example, "alpha" (id 7),
        // "Alpha" (id 3) and "beta" sort as Alpha#3, alpha#7, beta. A null name sorts as the text
        // "null".
        preferences.sort(Comparator.comparing((QueryPreference p) -> String.valueOf(p.getName()),
                String.CASE_INSENSITIVE_ORDER).thenComparing(p -> p.getId()));
        return mark(preferences, member);
    }

    /**
     * La préférence devient celle par défaut du membre pour le formulaire, à la place de la précédente.
     */
    @Override
    @Transactional
    public void setCurrentUserDefaultQueryPreference(QueryPreference preference, String queryFormId)
            throws Exception {
        Member member = getCurrentMember();
        // Iterates over a copy because unsetDefault() removes from the member's list being walked.
        for (QueryPreference previous : new ArrayList<QueryPreference>(member.getDefaultQueryPreferences())) {
            // The new default itself is kept, so choosing the current default again changes no
            // link.
            if (sameForm(previous, queryFormId) && !previous.equals(preference)) {
                unsetDefault(member, previous);
            }
        }
        // Both sides of the link are updated, each only once, so they stay in step.
        if (!member.getDefaultQueryPreferences().contains(preference)) {
            member.getDefaultQueryPreferences().add(preference);
        }
        if (!preference.getDefaultQueryPreferenceMembers().contains(member)) {
            preference.getDefaultQueryPreferenceMembers().add(member);
        }
        save(member);
        // These flags are set on the passed instance only.
        preference.setCurrentUser(member);
        preference.setIsCurrentUserDefault(true);
        LOGGER.debug("Préférence de requête par défaut de {} pour {} : {}", member, queryFormId, preference);
    }

    @Override
    @Transactional
    public void deleteCurrentUserDefaultPreference(QueryPreference preference, String queryFormId) throws Exception {
        Member member = getCurrentMember();
        // If the preference is not this member's default, the removals change nothing and only its
        // flag is reset.
        unsetDefault(member, preference);
        save(member);
    }

    @Override
    @Transactional
    public QueryPreference getCurrentUserDefaultPreference(String queryFormId) throws Exception {
        Member member = findCurrentMember();
        if (member == null) {
            return null;
        }
        // Returns the first default for the form; setCurrentUserDefaultQueryPreference keeps at
        // most one.
        for (QueryPreference preference : member.getDefaultQueryPreferences()) {
            if (sameForm(preference, queryFormId)) {
                preference.setCurrentUser(member);
                preference.setIsCurrentUserDefault(true);
                return preference;
            }
        }
        return null;
    }

    /**
     * @return la préférence de ce nom (aux blancs près) du membre pour le formulaire, ou null
     */
    @Override
    @Transactional
    public QueryPreference getCurrentUserQueryPreferenceByName(String name, String queryFormPreferenceId)
            throws Exception {
        Member member = findCurrentMember();
        if (member == null || name == null) {
            return null;
        }
        // Only the member's own preferences are searched, not those shared with his communities.
        for (QueryPreference preference : findOwned(member, queryFormPreferenceId)) {
            // Only the given name is trimmed; the stored name is compared exactly and
            // case-sensitively. So "  Mine " finds "Mine" but not "mine".
            if (name.trim().equals(preference.getName())) {
                preference.setCurrentUser(member);
                return preference;
            }
        }
        return null;
    }

    @Override
    @Transactional
    public QueryPreference getQueryPreferenceById(Long queryPrefId) throws Exception {
        // A null id returns null without reaching the persistence service.
        return queryPrefId == null ? null : (QueryPreference) getPersistenceService().load(QueryPreference.class, queryPrefId);
    }

    @Override
    @Transactional
    public void refreshQueryPreference(QueryPreference queryPreference) throws Exception {
        refresh(queryPreference);
    }

    /**
     * Nouvelle préférence du membre pour le formulaire : le nom (sans ses blancs) et la requête en XML.
     */
    @Override
    @Transactional
    public QueryPreference saveNewQueryPreference(String name, Query query, String queryFormId) throws Exception {
        Member member = getCurrentMember();
        QueryPreference preference = new QueryPreference(member, new ArrayList<Community>());
        preference.setOwner(member);
        preference.setObjectId(queryFormId);
        // The type stays null when there is no query or the query's class is unknown.
        if (query != null && query.getClazz() != null) {
            preference.setType(query.getClazz().getName());
        }
        preference.setName(checkName(name));
        preference.setXmlQuery(PreferenceHelper.marshall(query));
        save(preference);
        // The member's list is updated after the save, without duplicates.
        if (!member.getPreferences().contains(preference)) {
            member.getPreferences().add(preference);
        }
        LOGGER.debug("Préférence de requête {} de {} pour {} enregistrée", preference.getName(), member, queryFormId);
        return preference;
    }

    @Override
    @Transactional
    public List<QueryPreferenceVisibilityForCommunity> getCurrentUserCommunitiesVisibilityForQueryPreference(
            QueryPreference pref) throws Exception {
        List<QueryPreferenceVisibilityForCommunity> visibilities = new ArrayList<QueryPreferenceVisibilityForCommunity>();
        // One entry per community of the current member, marked visible when the preference is
        // already shared with that community.
        for (Community community : getCommunitiesOf(findCurrentMember())) {
            visibilities.add(new QueryPreferenceVisibilityForCommunity(community, pref.isVisibleForCommunity(community)));
        }
        return visibilities;
    }

    /**
     * Partage la préférence avec les communautés du membre qui figurent dans les visibilités données (les lignes
     * cochées de la liste des communautés), et cesse de la partager avec ses autres communautés ; chaque visibilité
     * donnée devient visible. Le partage avec une communauté étrangère au membre ne change pas.
     */
    @Override
    @Transactional
    public void saveCommunitiesIntoQueryPreference(QueryPreference qrefPref,
            List<QueryPreferenceVisibilityForCommunity> visibilities) throws Exception {
        Member member = getCurrentMember();
        List<Community> chosen = new ArrayList<Community>();
        if (visibilities != null) {
            // Every listed entry counts as checked, whatever its visible flag, and is then set
            // visible.
            for (QueryPreferenceVisibilityForCommunity visibility : visibilities) {
                chosen.add(visibility.getCommunity());
                visibility.setVisible(true);
            }
        }
        // Only the member's communities are walked, so listed communities he does not belong to
        // are ignored and sharing with them is left as is. Both sides of the link change together.
        for (Community community : getCommunitiesOf(member)) {
            boolean wanted = chosen.contains(community);
            if (wanted && !qrefPref.getCommunities().contains(community)) {
                qrefPref.getCommunities().add(community);
                community.getQueryPreferencesShared().add(qrefPref);
            } else if (!wanted && qrefPref.getCommunities().contains(community)) {
                qrefPref.getCommunities().remove(community);
                community.getQueryPreferencesShared().remove(qrefPref);
            }
        }
        save(qrefPref);
        LOGGER.debug("Préférence de requête {} partagée avec {}", qrefPref, qrefPref.getCommunities());
    }

    // ------------------------------------------------------------------------
    // Outils
    // ------------------------------------------------------------------------

    /**
     * @return les préférences du membre pour le formulaire, dans l'ordre de leur création
     */
    protected List<QueryPreference> findOwned(Member member, String queryFormId) throws PersistenceException {
        List<QueryPreference> preferences = new ArrayList<QueryPreference>();
        // Returns results in ascending id order; getAllQueryPreferencesForQueryForm re-sorts them
        // by name.
        for (Object found : find("from " + QUERY_PREFERENCE
                + " p where p.owner = :member and p.objectId = :form order by p.id", "member", member, "form",
                queryFormId)) {
            preferences.add((QueryPreference) found);
        }
        return preferences;
    }

    /**
     * Chaque préférence sait qui la regarde et si elle est sa préférence par défaut.
     */
    private static List<QueryPreference> mark(List<QueryPreference> preferences, Member member) {
        for (QueryPreference preference : preferences) {
            preference.setCurrentUser(member);
            preference.setIsCurrentUserDefault(member.getDefaultQueryPreferences().contains(preference));
        }
        return preferences;
    }

    private static boolean sameForm(QueryPreference preference, String queryFormId) {
        // A null form id matches only preferences without an objectId.
        return queryFormId == null ? preference.getObjectId() == null : queryFormId.equals(preference.getObjectId());
    }

    private static void unsetDefault(Member member, QueryPreference preference) {
        member.getDefaultQueryPreferences().remove(preference);
        preference.getDefaultQueryPreferenceMembers().remove(member);
        preference.setIsCurrentUserDefault(false);
    }
}

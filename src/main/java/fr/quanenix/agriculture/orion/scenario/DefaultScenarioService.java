package fr.quanenix.agriculture.orion.scenario;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.preference.AbstractPreferenceableService;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.preference.QueryPreference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service des scénarios (bean du noyau {@code fr.quanenix.agriculture.orion.scenario.ScenarioService}).
 * <p>
 * Un scénario est créé par un membre pour un formulaire de scénario (son {@code controllerId}) ; son nom est unique
 * parmi les scénarios du membre pour ce formulaire. Ses éléments désignent une préférence de requête
 * ({@link ScenarioItemQueryPreference}) ou un autre scénario ({@link ScenarioItemScenario}) : un élément ajouté au
 * formulaire ({@link ScenarioItem}) est rangé à l'enregistrement dans la sous-classe de son entité, et un élément sans
 * entité n'est pas enregistré. Le créateur partage le scénario avec certaines de ses communautés ; chaque membre peut
 * masquer un scénario (il sort de la liste du formulaire, mais reste dans celle de gestion) et en choisir un par
 * défaut par formulaire.
 */
public class DefaultScenarioService extends AbstractPreferenceableService implements ScenarioService {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultScenarioService.class);

    /** Nom d'une copie : clé du message ({0} : le nom copié). */
    public static final String COPY_NAME_KEY = "scenario.ScenarioService.copyName";

    /**
     * Queries name the entity by its fully qualified class name.
     */
    private static final String SCENARIO = Scenario.class.getName();

    // ------------------------------------------------------------------------
    // PreferenceableService
    // ------------------------------------------------------------------------

    /**
     * @return les scénarios du formulaire que voit l'utilisateur et qu'il n'a pas masqués
     */
    @Override
    @Transactional
    public Collection getCurrentUserPreferencesForControllerId(String controllerId) throws Exception {
        return getCurrentUserVisibleScenariosForControllerId(controllerId);
    }

    /**
     * @return les scénarios du formulaire que voit l'utilisateur, masqués compris
     */
    @Override
    @Transactional
    public Collection getCurrentUserManagementPreferencesForControllerId(String controllerId) throws Exception {
        Member member = findCurrentMember();
        // Without a current member this returns an empty list, never null.
        return member == null ? new ArrayList<Scenario>() : findSeen(member, controllerId);
    }

    @Override
    @Transactional
    public void setCurrentUserDefaultPreferenceForControllerId(String controllerId, Object preference)
            throws Exception {
        setCurrentUserDefaultScenarioForControllerId(controllerId, (Scenario) preference);
    }

    @Override
    @Transactional
    public void deleteCurrentUserDefaultPreferenceForControllerId(String controllerId, Object preference)
            throws Exception {
        deleteCurrentUserDefaultScenarioForControllerId((Scenario) preference, controllerId);
    }

    // ------------------------------------------------------------------------
    // ScenarioService
    // ------------------------------------------------------------------------

    @Override
    @Transactional
    public Scenario getCurrentUserDefaultScenarioForControllerId(String controllerId) throws Exception {
        Member member = findCurrentMember();
        if (member == null) {
            return null;
        }
        // Ordering by id picks the same scenario each time if several are marked default for the
        // form.
        Collection found = find("select s from " + SCENARIO + " s join s.defaultScenarioMembers m"
                + " where m = :member and s.controllerId = :controller order by s.id", "member", member,
                "controller", controllerId);
        return found.isEmpty() ? null : withUser((Scenario) found.iterator().next(), member);
    }

    @Override
    @Transactional
    public void deleteCurrentUserDefaultScenarioForControllerId(Scenario defaultQueryScenario, String controllerId)
            throws Exception {
        Member member = getCurrentMember();
        defaultQueryScenario.getDefaultScenarioMembers().remove(member);
        save(defaultQueryScenario);
    }

    /**
     * Le scénario devient celui par défaut du membre pour le formulaire, à la place du précédent.
     */
    @Override
    @Transactional
    public void setCurrentUserDefaultScenarioForControllerId(String controllerId, Scenario scenario)
            throws Exception {
        Member member = getCurrentMember();
        // The previous default is read before any change. It is unmarked only when it differs from
        // the new one, so choosing the current default again keeps it.
        Scenario previous = getCurrentUserDefaultScenarioForControllerId(controllerId);
        if (previous != null && !previous.equals(scenario)) {
            previous.getDefaultScenarioMembers().remove(member);
            save(previous);
        }
        // The contains check stops the member from being listed twice.
        if (!scenario.getDefaultScenarioMembers().contains(member)) {
            scenario.getDefaultScenarioMembers().add(member);
        }
        save(scenario);
        LOGGER.debug("Scénario par défaut de {} pour {} : {}", member, controllerId, scenario);
    }

    /**
     * Enregistre les éléments sous ce nom : le scénario du membre de ce nom pour le formulaire reçoit les éléments
     * donnés à la place des siens, sinon un nouveau scénario est créé.
     */
    @Override
    @Transactional
    public Scenario saveScenario(String scenarioName, String controllerId, List<ScenarioItem> listScenarioItems)
            throws Exception {
        Member member = getCurrentMember();
        String name = checkName(scenarioName);
        // An existing scenario of this member with this name for the form is reused, and its items
        // are replaced, not merged.
        Scenario scenario = getCurrentUserScenarioByNameAndControllerId(name, controllerId);
        if (scenario == null) {
            scenario = newScenario(member, name, controllerId);
        }
        setItems(scenario, listScenarioItems);
        save(scenario);
        LOGGER.debug("Scénario {} de {} pour {} enregistré", name, member, controllerId);
        return withUser(scenario, member);
    }

    /**
     * Nouveau scénario du membre avec ces éléments, sous ce nom s'il est libre, sinon sous celui d'une copie
     * ({@value #COPY_NAME_KEY}).
     */
    @Override
    @Transactional
    public Scenario duplicateScenario(String scenarioName, String controllerId, List<ScenarioItem> listScenarioItems)
            throws Exception {
        Member member = getCurrentMember();
        String name = checkName(scenarioName);
        // Each round wraps the current name in the copy message again, so the first free name
        // wins. If "A" and its copy are both taken, the result is the copy of the copy of "A".
        while (getCurrentUserScenarioByNameAndControllerId(name, controllerId) != null) {
            name = Messages.getMessage(COPY_NAME_KEY, new Object[] {name});
        }
        Scenario scenario = newScenario(member, name, controllerId);
        setItems(scenario, listScenarioItems);
        save(scenario);
        LOGGER.debug("Copie {} enregistrée pour {}", name, controllerId);
        return withUser(scenario, member);
    }

    /**
     * @return les scénarios créés par le membre pour le formulaire, par nom
     */
    @Override
    @Transactional
    public Collection<Scenario> getCurrentUserScenariosForControllerId(String controllerId) throws Exception {
        Member member = findCurrentMember();
        return member == null ? new ArrayList<Scenario>() : findOwned(member, controllerId);
    }

    @Override
    @Transactional
    public Scenario getCurrentUserScenarioByNameAndControllerId(String scenarioName, String controllerId)
            throws Exception {
        Member member = findCurrentMember();
        if (member == null || scenarioName == null) {
            return null;
        }
        for (Scenario scenario : findOwned(member, controllerId)) {
            // The given name is trimmed, but the stored name is compared as is and case matters.
            if (scenarioName.trim().equals(scenario.getName())) {
                return scenario;
            }
        }
        return null;
    }

    /**
     * @return les scénarios du membre et ceux partagés avec ses communautés pour le formulaire, sauf ceux qu'il a
     *         masqués
     */
    @Override
    @Transactional
    public Collection<Scenario> getCurrentUserVisibleScenariosForControllerId(String controllerId) throws Exception {
        List<Scenario> visible = new ArrayList<Scenario>();
        Member member = findCurrentMember();
        if (member != null) {
            for (Scenario scenario : findSeen(member, controllerId)) {
                // Hidden scenarios are filtered out only here; the management list keeps them.
                if (!scenario.getHiddenForMembers().contains(member)) {
                    visible.add(scenario);
                }
            }
        }
        return visible;
    }

    @Override
    @Transactional
    public List<ScenarioVisibilityForCommunity> getCurrentUserCommunitiesVisibilityForScenario(Scenario scenario)
            throws Exception {
        List<ScenarioVisibilityForCommunity> visibilities = new ArrayList<ScenarioVisibilityForCommunity>();
        // There is one line per community of the current member, with the scenario's current
        // sharing state.
        for (Community community : getCommunitiesOf(findCurrentMember())) {
            visibilities.add(new ScenarioVisibilityForCommunity(community, scenario.isVisibleForCommunity(community)));
        }
        return visibilities;
    }

    /**
     * Masque le scénario pour le membre s'il est affiché, l'affiche s'il est masqué.
     */
    @Override
    @Transactional
    public void setHiddenOrVisibleScenarioForCurrentUser(Scenario scenario) throws Exception {
        Member member = getCurrentMember();
        // A false return from remove means the scenario was not hidden, so it is hidden now. One
        // call toggles the state.
        if (!scenario.getHiddenForMembers().remove(member)) {
            scenario.getHiddenForMembers().add(member);
        }
        save(scenario);
    }

    @Override
    @Transactional
    public void refreshScenario(Scenario scenario) throws Exception {
        refresh(scenario);
    }

    /**
     * Partage le scénario avec les communautés du membre qui figurent dans les visibilités données (les lignes
     * cochées), et cesse de le partager avec ses autres communautés ; chaque visibilité donnée devient visible.
     */
    @Override
    @Transactional
    public void saveCommunitiesIntoScenario(Scenario scenario, List<ScenarioVisibilityForCommunity> communitiesVisibility)
            throws Exception {
        Member member = getCurrentMember();
        List<Community> chosen = new ArrayList<Community>();
        if (communitiesVisibility != null) {
            for (ScenarioVisibilityForCommunity visibility : communitiesVisibility) {
                chosen.add(visibility.getCommunity());
                // Every given visibility is set visible whatever its incoming flag; the list is
                // taken to hold only checked rows.
                visibility.setVisible(true);
            }
        }
        // Only the member's own communities are changed. Sharing with other communities is left as
        // it is.
        for (Community community : getCommunitiesOf(member)) {
            boolean wanted = chosen.contains(community);
            // The contains check keeps each community at most once.
            if (wanted && !scenario.getCommunitiesShared().contains(community)) {
                scenario.getCommunitiesShared().add(community);
            } else if (!wanted) {
                scenario.getCommunitiesShared().remove(community);
            }
        }
        save(scenario);
    }

    // ------------------------------------------------------------------------
    // Outils
    // ------------------------------------------------------------------------

    private static Scenario newScenario(Member member, String name, String controllerId) {
        Scenario scenario = new Scenario();
        scenario.setName(name);
        scenario.setControllerId(controllerId);
        scenario.setCreator(member);
        return scenario;
    }

    /**
     * Les éléments du scénario deviennent ceux donnés qui désignent une préférence de requête ou un autre scénario,
     * rangés dans la sous-classe de leur entité et renumérotés.
     */
    protected void setItems(Scenario scenario, List<ScenarioItem> items) {
        List<ScenarioItem> kept = new ArrayList<ScenarioItem>();
        if (items != null) {
            for (ScenarioItem item : items) {
                ScenarioEntity entity = item.getScenarioEntity();
                ScenarioItem persistent;
                if (entity instanceof QueryPreference) {
                    // A new item already of the right subclass is kept as is. Any other item,
                    // stored or of another class, is copied into a new instance of the subclass.
                    persistent = item instanceof ScenarioItemQueryPreference && item.getId() == null ? item
                            : new ScenarioItemQueryPreference(item);
                } else if (entity instanceof Scenario && entity != scenario) {
                    persistent = item instanceof ScenarioItemScenario && item.getId() == null ? item
                            : new ScenarioItemScenario(item);
                } else {
                    LOGGER.debug("Élément {} sans requête ni scénario : non enregistré", item.getIndex());
                    continue;
                }
                // Indexes are renumbered from 0 in kept order, skipping dropped items. For items
                // A, none, B, A gets 0 and B gets 1.
                persistent.setIndex(kept.size());
                kept.add(persistent);
            }
        }
        // The existing collection is cleared and refilled rather than replaced by a new one.
        scenario.getScenarioItems().clear();
        scenario.getScenarioItems().addAll(kept);
    }

    /**
     * @return les scénarios créés par le membre pour le formulaire, par nom
     */
    protected List<Scenario> findOwned(Member member, String controllerId) throws PersistenceException {
        List<Scenario> scenarios = new ArrayList<Scenario>();
        for (Object found : find("from " + SCENARIO + " s where s.creator = :member and s.controllerId = :controller"
                + " order by s.name, s.id", "member", member, "controller", controllerId)) {
            scenarios.add(withUser((Scenario) found, member));
        }
        return scenarios;
    }

    /**
     * @return les scénarios du membre et ceux partagés avec ses communautés pour le formulaire, par nom
     */
    protected List<Scenario> findSeen(Member member, String controllerId) throws PersistenceException {
        List<Scenario> scenarios = findOwned(member, controllerId);
        List<Community> communities = getCommunitiesOf(member);
        // The shared query is skipped when there are no communities, which would otherwise be an
        // empty in-list.
        if (!communities.isEmpty()) {
            for (Object found : find("select distinct s from " + SCENARIO + " s join s.communitiesShared c"
                    + " where c in (:communities) and s.controllerId = :controller", "communities", communities,
                    "controller", controllerId)) {
                Scenario scenario = (Scenario) found;
                // "distinct" removes scenarios shared with several communities. The contains check
                // skips those the member owns, relying on Scenario.equals.
                if (!scenarios.contains(scenario)) {
                    scenarios.add(withUser(scenario, member));
                }
            }
        }
        // The final order is case-insensitive by name, then by id, unlike the database order used
        // in findOwned. A null name sorts as the text "null".
        scenarios.sort(Comparator.comparing((Scenario s) -> String.valueOf(s.getName()), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(s -> s.getId()));
        return scenarios;
    }

    private static Scenario withUser(Scenario scenario, Member member) {
        // This sets the current member on the same instance and returns that instance.
        scenario.setCurrentUser(member);
        return scenario;
    }
}

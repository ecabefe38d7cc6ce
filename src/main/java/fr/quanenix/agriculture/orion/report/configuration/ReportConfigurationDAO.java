package fr.quanenix.agriculture.orion.report.configuration;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.dao.defaults.DefaultBusinessDAO;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.report.ContextMetadata;
import fr.quanenix.agriculture.orion.metadata.report.ReportMetadata;
import fr.quanenix.agriculture.orion.metadata.report.ReportsMetadata;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.preference.Owner;
import fr.quanenix.agriculture.orion.preference.report.ReportMetadataPreference;
import fr.quanenix.agriculture.orion.preference.report.ReportViewPolicyPreference;
import fr.quanenix.agriculture.orion.report.Target;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * DAO des configurations de rapport de l'utilisateur courant (le membre que la session donne comme propriétaire des
 * préférences) pour le contexte de rapports actif ({@link ContextMetadata} posé par l'action qui affiche les rapports
 * d'un contexte ; sans contexte actif, tout le catalogue) :
 * <ul>
 * <li>les rapports du catalogue ({@link MetadataReportConfiguration}) et les configurations personnalisées
 * ({@link CustomReportConfiguration}) que l'utilisateur possède ou qu'une de ses communautés peut voir ; une
 * recherche sur {@link ReportConfigurationsByTarget} les regroupe par cible ;</li>
 * <li>une recherche sur {@link ReportVisibilityForCommunity} donne la visibilité, pour chaque communauté de
 * l'utilisateur, de la configuration en cours dans la navigation (le dernier objet de la pile du contexte).</li>
 * </ul>
 * Synchroniser enregistre les préférences des configurations (valeurs propres, politiques de visibilité) ; des
 * visibilités synchronisées sont reportées sur la configuration en cours puis enregistrées. Seul un utilisateur connecté
 * dont le membre existe peut enregistrer.
 */
public class ReportConfigurationDAO extends DefaultBusinessDAO {

    private static final long serialVersionUID = 1L;

    @Override
    @Transactional
    public Collection findBy(BusinessSearchContext context) throws Exception {
        // A query without a class, or for any other class, returns the flat list of
        // configurations.
        Class<?> searched = context.getQuery() == null ? null : context.getQuery().getClazz();
        // Visibilities are answered before any configuration is loaded, since they need only the
        // configuration on the stack.
        if (searched != null && ReportVisibilityForCommunity.class.isAssignableFrom(searched)) {
            return findVisibilities(context);
        }
        List<ReportConfiguration> configurations = findConfigurations(context);
        if (searched != null && ReportConfigurationsByTarget.class.isAssignableFrom(searched)) {
            return groupByTarget(configurations);
        }
        return configurations;
    }

    /**
     * @return les configurations des rapports du contexte actif, visibles de l'utilisateur : pour chaque rapport, celle
     *         du catalogue puis les personnalisées
     */
    protected List<ReportConfiguration> findConfigurations(BusinessContext context) throws Exception {
        ApplicationSession session = getApplicationSession(context);
        Member member = getCurrentMember(session);
        Collection reports = getReportMetadatas(session);
        PersistenceService persistence = getPersistenceService(context);
        // All preferences and policies are loaded once, ordered by id, and matched to reports in
        // memory. The custom configurations of a report therefore appear in id order.
        Collection metadataPreferences = persistence.find(
                "from " + ReportMetadataPreference.class.getName() + " p order by p.id", false);
        Collection viewPolicies = persistence.find(
                "from " + ReportViewPolicyPreference.class.getName() + " p order by p.id", false);

        List<ReportConfiguration> result = new ArrayList<ReportConfiguration>();
        for (Iterator it = reports.iterator(); it.hasNext();) {
            ReportMetadata report = (ReportMetadata) it.next();
            // For each report, the catalogue configuration comes first and is always listed,
            // whatever its policies say. Only custom configurations are filtered.
            result.add(new MetadataReportConfiguration(report, member,
                    policies(viewPolicies, report.getId(), null)));
            for (Iterator prefs = metadataPreferences.iterator(); prefs.hasNext();) {
                ReportMetadataPreference preference = (ReportMetadataPreference) prefs.next();
                if (report.getId().equals(preference.getObjectId())) {
                    CustomReportConfiguration custom = new CustomReportConfiguration(report, member, preference,
                            policies(viewPolicies, report.getId(), preference));
                    // A custom configuration is listed for its owner, or for a member of a
                    // community that a visible policy names. A visitor, whose member has no id,
                    // sees only catalogue entries.
                    if (custom.isOwnedByCurrentUser() || isVisibleForACommunityOf(custom, member)) {
                        result.add(custom);
                    }
                }
            }
        }
        return result;
    }

    /**
     * @return les configurations regroupées par cible, dans l'ordre où les cibles apparaissent
     */
    protected List<ReportConfigurationsByTarget> groupByTarget(List<ReportConfiguration> configurations) {
        // Groups are keyed by the target's class name, so Target instances of the same class share
        // one group, built from the first instance seen. A configuration with several targets
        // appears in each of their groups.
        Map<String, ReportConfigurationsByTarget> groups = new LinkedHashMap<String, ReportConfigurationsByTarget>();
        for (ReportConfiguration configuration : configurations) {
            for (Iterator it = configuration.getTargets().iterator(); it.hasNext();) {
                Target target = (Target) it.next();
                ReportConfigurationsByTarget group = groups.get(target.getClass().getName());
                if (group == null) {
                    group = new ReportConfigurationsByTarget(target);
                    groups.put(target.getClass().getName(), group);
                }
                group.getReportConfigurations().add(configuration);
            }
        }
        return new ArrayList<ReportConfigurationsByTarget>(groups.values());
    }

    /**
     * @return la visibilité de la configuration en cours pour chaque communauté dont l'utilisateur est membre ou
     *         administrateur
     */
    protected Collection findVisibilities(BusinessContext context) throws Exception {
        // Fetched first, so with no configuration on the stack this throws before any community is
        // read.
        ReportConfiguration configuration = getCurrentConfiguration(context);
        Member member = getCurrentMember(getApplicationSession(context));
        List<ReportVisibilityForCommunity> result = new ArrayList<ReportVisibilityForCommunity>();
        Collection communities = getPersistenceService(context).find(
                "from " + Community.class.getName() + " c order by c.name", false);
        for (Iterator it = communities.iterator(); it.hasNext();) {
            Community community = (Community) it.next();
            // Membership is compared by id, so a visitor gets an empty list.
            if (contains(community.getMembers(), member) || contains(community.getAdministrators(), member)) {
                result.add(new ReportVisibilityForCommunity(community, configuration.isVisibleForCommunity(community)));
            }
        }
        return result;
    }

    @Override
    @Transactional
    public void synchronize(BusinessContext context, Collection businessObjects) throws Exception {
        // An empty input returns before any current configuration or logged-in member is required.
        if (businessObjects == null || businessObjects.isEmpty()) {
            return;
        }
        ReportConfiguration current = null;
        for (Iterator it = businessObjects.iterator(); it.hasNext();) {
            Object object = it.next();
            if (object instanceof ReportVisibilityForCommunity) {
                // The current configuration is fetched only when a visibility is present. It is
                // saved once, after the loop, so its policies are written after every visibility
                // has been applied.
                if (current == null) {
                    current = getCurrentConfiguration(context);
                }
                applyVisibility(context, current, (ReportVisibilityForCommunity) object);
            } else if (object instanceof ReportConfiguration) {
                save(context, (ReportConfiguration) object);
            }
        }
        if (current != null) {
            save(context, current);
        }
    }

    @Override
    @Transactional
    public void synchronize(BusinessContext context, Business businessObject) throws Exception {
        if (businessObject != null) {
            synchronize(context, Collections.singletonList(businessObject));
        }
    }

    @Override
    @Transactional
    public void synchronizeForm(BusinessContext context, Business businessObject) throws Exception {
        synchronize(context, businessObject);
    }

    /**
     * Reporte la visibilité choisie pour une communauté sur la configuration : une politique de visibilité ne retient
     * qu'une exception à la visibilité par défaut de la configuration pour les communautés ; revenir à celle-ci
     * supprime la politique.
     */
    protected void applyVisibility(BusinessContext context, ReportConfiguration configuration,
            ReportVisibilityForCommunity visibility) throws Exception {
        Community community = visibility.getCommunity();
        // Example: a custom configuration is hidden by default. Making it visible to a community
        // stores a policy with visible set to true. Hiding it again removes that policy instead of
        // storing visible set to false. For a catalogue configuration the roles are reversed.
        if (visibility.isVisible() != configuration.isVisibleByDefaultForCommunities()) {
            configuration.setVisibleForCommunity(community, visibility.isVisible());
            return;
        }
        ReportViewPolicyPreference policy = configuration.getViewPolicyForCommunity(community);
        if (policy != null) {
            configuration.getViewPolicies().remove(policy);
            // A policy without an id was never saved, so it is only dropped from the list. A saved
            // policy is also deleted.
            if (policy.getId() != null) {
                getPersistenceService(context).delete(policy);
            }
        }
    }

    /**
     * @return la configuration personnalisée enregistrée sous cet identifiant (celui de sa préférence), relue avec
     *         ses politiques de visibilité
     */
    @Override
    @Transactional
    public Business load(Class entityClass, Serializable oid) throws Exception {
        if (oid == null) {
            return null;
        }
        // entityClass is not used. Only custom configurations visible to the current user can
        // match, so a catalogue entry or a configuration the user cannot see returns null.
        for (ReportConfiguration configuration : findConfigurations(null)) {
            if (configuration instanceof CustomReportConfiguration && oid.equals(configuration.getIdentifier())) {
                return configuration;
            }
        }
        return null;
    }

    /**
     * Enregistre les valeurs propres d'une configuration personnalisée et les politiques de visibilité de la
     * configuration.
     */
    protected void save(BusinessContext context, ReportConfiguration configuration) throws Exception {
        Member member = configuration.getCurrentUser();
        // A visitor's Member has no id, so nothing is written for a user who is not logged in. The
        // check runs before any write.
        if (member == null || member.getId() == null) {
            throw new OrionRuntimeException(
                    Messages.getMessage("preference.PreferenceableService.noCurrentMember"));
        }
        PersistenceService persistence = getPersistenceService(context);
        // The preference is written before the policies that link to it.
        if (configuration instanceof CustomReportConfiguration) {
            persistence.save(((CustomReportConfiguration) configuration).getMetadataPreference());
        }
        for (Iterator it = configuration.getViewPolicies().iterator(); it.hasNext();) {
            persistence.save((ReportViewPolicyPreference) it.next());
        }
    }

    /**
     * @return le membre de l'utilisateur connecté ; pour un visiteur, un membre sans nom qui n'est pas enregistré (il
     *         voit le catalogue mais n'enregistre rien)
     */
    protected Member getCurrentMember(ApplicationSession session) {
        Owner owner = session == null ? null : session.getOwner();
        // Never null, so callers can read getId() without a check. A null id marks a visitor.
        return owner instanceof Member ? (Member) owner : new Member();
    }

    /**
     * @return les rapports du contexte de rapports actif, tout le catalogue sans contexte actif
     */
    protected Collection getReportMetadatas(ApplicationSession session) throws Exception {
        ReportsMetadata catalogue = (ReportsMetadata) session.getMetadatasContext().getMetadatasManager()
                .getMetadata(ReportsMetadata.class);
        ContextMetadata context = (ContextMetadata) session.getMetadatasContext()
                .getActiveMetadata(ContextMetadata.class);
        return context == null ? catalogue.getAllReportMetadata() : catalogue.getInheritedReportMetadatas(context.getId());
    }

    /**
     * @return la configuration en cours dans la navigation : le dernier objet de la pile du contexte
     */
    protected ReportConfiguration getCurrentConfiguration(BusinessContext context) {
        Stack stack = context == null ? null : context.getStack();
        if (stack != null) {
            // The stack is searched from the top, so the most recently pushed configuration wins
            // over older ones below it.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i) instanceof ReportConfiguration) {
                    return (ReportConfiguration) stack.get(i);
                }
            }
        }
        throw new OrionRuntimeException(
                Messages.getMessage("action.preference.report.AbstractReportPreferenceAction.selectReportMsg"));
    }

    /** Les politiques de visibilité du rapport liées à cette préférence de configuration (aucune : le catalogue). */
    private static List policies(Collection viewPolicies, String reportId, ReportMetadataPreference preference) {
        List result = new ArrayList();
        for (Iterator it = viewPolicies.iterator(); it.hasNext();) {
            ReportViewPolicyPreference policy = (ReportViewPolicyPreference) it.next();
            ReportMetadataPreference linked = policy.getMetadataPreference();
            // Catalogue policies have no linked preference. Custom policies match by preference
            // id, so a preference with a null id gets no policies. Policies without an owner are
            // skipped.
            boolean sameConfiguration = preference == null ? linked == null
                    : linked != null && linked.getId() != null && linked.getId().equals(preference.getId());
            if (reportId.equals(policy.getObjectId()) && sameConfiguration && policy.getOwner() != null) {
                result.add(policy);
            }
        }
        return result;
    }

    private static boolean isVisibleForACommunityOf(ReportConfiguration configuration, Member member) {
        if (member.getId() == null) {
            return false;
        }
        Map<Long, Boolean> seen = new HashMap<Long, Boolean>();
        for (Iterator it = configuration.getViewPolicies().iterator(); it.hasNext();) {
            ReportViewPolicyPreference policy = (ReportViewPolicyPreference) it.next();
            if (policy.getOwner() instanceof Community && policy.isVisible()) {
                Community community = (Community) policy.getOwner();
                // Only visible community policies count. seen.put returns null only the first
                // time, so each community's members are scanned once even when several policies
                // name it.
                if (seen.put(community.getId(), Boolean.TRUE) == null
                        && (contains(community.getMembers(), member) || contains(community.getAdministrators(), member))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(Collection<Member> members, Member member) {
        if (members == null || member.getId() == null) {
            return false;
        }
        for (Member candidate : members) {
            if (candidate != null && member.getId().equals(candidate.getId())) {
                return true;
            }
        }
        return false;
    }
}

package fr.quanenix.agriculture.orion.preference;

import fr.quanenix.agriculture.orion.Consts;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base des services de préférences (bean du noyau, sans état) : l'utilisateur courant est le {@link Member} que
 * donne la session applicative du contexte courant ({@link ApplicationSession#getOwner()}), et les préférences sont
 * lues et enregistrées par le service de persistance de cette session nommé {@link #getPersistenceServiceName()}
 * (le service par défaut), dans la transaction des méthodes {@code @Transactional} des sous-classes.
 * <p>
 * Sans membre pour l'utilisateur courant, les lectures ne trouvent rien et les enregistrements sont refusés.
 */
public abstract class AbstractPreferenceableService implements PreferenceableService, Serializable {

    private static final long serialVersionUID = 1L;

    /** Le membre courant manque : clé du message. */
    public static final String NO_CURRENT_MEMBER_KEY = "preference.PreferenceableService.noCurrentMember";

    /** Nom vide : clé du message. */
    public static final String NAME_REQUIRED_KEY = "preference.PreferenceableService.nameRequired";

    /** Nom du service de persistance de la session. */
    private String persistenceServiceName = Consts.DEFAULT_PERSISTENCE_SERVICE_NAME;

    /**
     * @return le nom du service de persistance de la session qui garde les préférences
     */
    public String getPersistenceServiceName() {
        return persistenceServiceName;
    }

    /**
     * @param persistenceServiceName le nom du service de persistance de la session qui garde les préférences
     */
    public void setPersistenceServiceName(String persistenceServiceName) {
        this.persistenceServiceName = persistenceServiceName;
    }

    /**
     * @return la session applicative du contexte courant, ou null
     */
    protected ApplicationSession getApplicationSession() {
        // Without a current context there is no session: reads then find no member, and
        // getPersistenceService throws.
        Context context = Context.getCurrentContext();
        return context == null ? null : context.getApplicationSession();
    }

    /**
     * @return le service de persistance de la session courante
     * @throws IllegalStateException sans session ou sans ce service
     */
    protected PersistenceService getPersistenceService() {
        ApplicationSession session = getApplicationSession();
        // Throws rather than returning null, so every query or save fails early without a session
        // or service.
        PersistenceService persistenceService = session == null ? null
                : session.getPersistenceService(persistenceServiceName);
        if (persistenceService == null) {
            throw new IllegalStateException("Aucun service de persistance " + persistenceServiceName
                    + " dans la session courante");
        }
        return persistenceService;
    }

    /**
     * @return le membre de l'utilisateur courant (celui du service de persistance s'il en a été détaché), ou null
     */
    protected Member findCurrentMember() throws PersistenceException {
        ApplicationSession session = getApplicationSession();
        Owner owner = session == null ? null : session.getOwner();
        // This is also false for a null owner, so any owner that is not a Member counts as no
        // current member.
        if (!(owner instanceof Member)) {
            return null;
        }
        Member member = (Member) owner;
        PersistenceService persistenceService = getPersistenceService();
        // The owner kept in the session may not be managed by this persistence service. It is
        // reloaded by identifier so that queries and saves use the managed instance. A member
        // without an identifier is returned as it is.
        if (member.getId() != null && !persistenceService.isManaging(member)) {
            member = (Member) persistenceService.load(Member.class, member.getId());
        }
        return member;
    }

    /**
     * @return le membre de l'utilisateur courant
     * @throws OrionRuntimeException sans membre
     */
    protected Member getCurrentMember() throws PersistenceException {
        Member member = findCurrentMember();
        if (member == null) {
            throw new OrionRuntimeException(Messages.getMessage(NO_CURRENT_MEMBER_KEY));
        }
        return member;
    }

    /**
     * @return le nom sans les blancs qui l'entourent
     * @throws RuleException si le nom est vide
     */
    protected String checkName(String name) {
        // Null, empty and blank names are all rejected with a rule report. For example, "  Home "
        // becomes "Home".
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) {
            RuleReport ruleReport = new RuleReport();
            ruleReport.addMessage(new RuleMessage(Messages.getMessage(NAME_REQUIRED_KEY)));
            throw new RuleException(ruleReport);
        }
        return trimmed;
    }

    /**
     * @return les communautés dont le membre est membre ou administrateur, par nom
     */
    protected List<Community> getCommunitiesOf(Member member) throws PersistenceException {
        List<Community> communities = new ArrayList<Community>();
        // A null member gives an empty list without any query.
        if (member == null) {
            return communities;
        }
        // Left joins keep communities that have only administrators or only members. The distinct
        // removes the duplicates that the two joins produce.
        for (Object found : find("select distinct c from " + Community.class.getName()
                + " c left join c.members m left join c.administrators a where m = :member or a = :member"
                + " order by c.name", "member", member)) {
            communities.add((Community) found);
        }
        return communities;
    }

    /**
     * @param hql la requête HQL
     * @param namesAndValues les paramètres nommés : nom, valeur, nom, valeur...
     * @return les objets trouvés
     */
    protected Collection find(String hql, Object... namesAndValues) throws PersistenceException {
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Arguments are read in pairs, and an odd trailing name is ignored. For example, ("a", 1,
        // "b") gives {a=1}. Names must be Strings, and a repeated name keeps its last value.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            parameters.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // Preference queries are never cached.
        return getPersistenceService().find(hql, parameters, false);
    }

    /**
     * Enregistre l'entité (nouvelle ou modifiée).
     */
    protected void save(PersistentEntity entity) throws PersistenceException {
        getPersistenceService().save(entity);
    }

    /**
     * Relit l'état d'une entité enregistrée (sans effet sur une entité nouvelle).
     */
    protected void refresh(PersistentEntity entity) throws PersistenceException {
        PersistenceService persistenceService = getPersistenceService();
        // A null entity or a new, never saved entity is left untouched.
        if (entity != null && !persistenceService.isTransient(entity)) {
            persistenceService.refresh(entity);
        }
    }
}

package fr.quanenix.agriculture.orion.dao.defaults;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelHolder;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Consts;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.dao.BusinessDAO;
import fr.quanenix.agriculture.orion.dao.defaults.strategy.DefaultCopyStrategy;
import fr.quanenix.agriculture.orion.dao.defaults.strategy.DefaultDeleteStrategy;
import fr.quanenix.agriculture.orion.dao.defaults.strategy.DefaultPasteAndSynchronizeStrategy;
import fr.quanenix.agriculture.orion.dao.defaults.strategy.DefaultSearchStrategy;
import fr.quanenix.agriculture.orion.dao.defaults.strategy.DefaultSynchronizeFormStrategy;
import fr.quanenix.agriculture.orion.dao.defaults.strategy.DefaultSynchronizeStrategy;
import fr.quanenix.agriculture.orion.dao.listener.CopyListener;
import fr.quanenix.agriculture.orion.dao.listener.DeleteListener;
import fr.quanenix.agriculture.orion.dao.listener.PasteListener;
import fr.quanenix.agriculture.orion.dao.listener.SynchronizeFormListener;
import fr.quanenix.agriculture.orion.dao.listener.SynchronizeListener;
import fr.quanenix.agriculture.orion.dao.listener.ValidateListener;
import fr.quanenix.agriculture.orion.dao.strategy.CopyStrategy;
import fr.quanenix.agriculture.orion.dao.strategy.DeleteStrategy;
import fr.quanenix.agriculture.orion.dao.strategy.PasteAndSynchronizeStrategy;
import fr.quanenix.agriculture.orion.dao.strategy.SearchStrategy;
import fr.quanenix.agriculture.orion.dao.strategy.SynchronizeFormStrategy;
import fr.quanenix.agriculture.orion.dao.strategy.SynchronizeStrategy;
import fr.quanenix.agriculture.orion.datatransfer.BusinessTransfer;
import fr.quanenix.agriculture.orion.datatransfer.Transfer;
import fr.quanenix.agriculture.orion.helper.ClassHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.HQLTranslator;
import fr.quanenix.agriculture.orion.query.translator.Translator;
import fr.quanenix.agriculture.orion.rule.Rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * DAO métier par défaut. Il travaille sur le service de persistance de la session applicative nommé par
 * {@link #getPersistenceServiceName()} (par défaut {@link Consts#DEFAULT_PERSISTENCE_SERVICE_NAME}), la session
 * étant celle du contexte métier reçu, sinon celle positionnée, sinon celle du {@link Context} courant.
 * </p>
 * <p>
 * Chaque opération est confiée à une stratégie créée pour l'appel (méthodes {@code create*Strategy}, que les
 * sous-classes peuvent redéfinir) : recherche ({@link DefaultSearchStrategy}, la {@code Query} étant traduite par le
 * {@link Translator} du noyau ou, à défaut, par un {@link HQLTranslator}), enregistrement
 * ({@link DefaultSynchronizeStrategy}), enregistrement de formulaire ({@link DefaultSynchronizeFormStrategy}),
 * suppression ({@link DefaultDeleteStrategy}), copie ({@link DefaultCopyStrategy}) et collage
 * ({@link DefaultPasteAndSynchronizeStrategy}). Les écouteurs ajoutés au DAO sont passés aux stratégies.
 * </p>
 * <p>
 * Les opérations sont transactionnelles : elles rejoignent la transaction en cours, ou en démarrent une.
 * </p>
 */
public class DefaultBusinessDAO implements BusinessDAO, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultBusinessDAO.class);

    /** Nom du bean du noyau qui traduit les requêtes, s'il en déclare un (prototype). */
    public static final String TRANSLATOR_BEAN_NAME = Translator.class.getName();

    /** Nom du service de persistance (nom de sa fabrique dans l'application). */
    private String persistenceServiceName = Consts.DEFAULT_PERSISTENCE_SERVICE_NAME;

    /** Nom du service de persistance des fichiers joints, ou null s'il n'y en a pas. */
    private String filePersistenceServiceName;

    /** Nom du bean du noyau qui traduit les requêtes. */
    private String translatorBeanName = TRANSLATOR_BEAN_NAME;

    /** Session applicative positionnée, sinon celle du contexte courant. */
    private transient ApplicationSession applicationSession;

    /**
     * This value is copied into each strategy when it is created. A change only affects calls made
     * afterwards.
     */
    private boolean autoCommit = false;

    /**
     * The listener lists are copied into every new strategy in insertion order. A listener added
     * twice is called twice.
     */
    private final List<SynchronizeListener> synchronizeListeners = new ArrayList<SynchronizeListener>();
    private final List<SynchronizeFormListener> synchronizeFormListeners = new ArrayList<SynchronizeFormListener>();
    private final List<DeleteListener> deleteListeners = new ArrayList<DeleteListener>();
    private final List<CopyListener> copyListeners = new ArrayList<CopyListener>();
    private final List<PasteListener> pasteListeners = new ArrayList<PasteListener>();
    private final List<ValidateListener> validateListeners = new ArrayList<ValidateListener>();

    /**
     * Constructeur par défaut.
     */
    public DefaultBusinessDAO() {
        super();
    }

    // ------------------------------------------------------------------------
    // BusinessDAO
    // ------------------------------------------------------------------------

    /**
     * Crée un nouvel objet de la classe métier (constructeur sans argument), non enregistré.
     */
    @Override
    @Transactional
    public Object create(BusinessContext businessContext, Class businessClass) throws Exception {
        if (businessClass == null) {
            throw new IllegalArgumentException("businessClass");
        }
        // The real class is instantiated, not the class as given. A class without a no-argument
        // constructor makes this throw NoSuchMethodException.
        Object business = ClassHelper.getRealClass(businessClass).getDeclaredConstructor().newInstance();
        LOGGER.debug("Création d'un objet {}", business.getClass().getName());
        return business;
    }

    /**
     * @return les transferts ({@link BusinessTransfer} de type {@link Transfer#COPY}) portant les copies
     */
    @Override
    @Transactional
    public Collection copy(BusinessContext businessContext, Collection businessObjects) throws Exception {
        // Empty or null input returns a new mutable list before any service lookup, so no
        // PersistenceException is raised even without a session.
        if (businessObjects == null || businessObjects.isEmpty()) {
            return new ArrayList();
        }
        return createCopyStrategy(getPersistenceService(businessContext)).copy(businessContext, businessObjects);
    }

    @Override
    @Transactional
    public void delete(BusinessContext businessContext, Business businessObject) throws Exception {
        if (businessObject != null) {
            // A null object is ignored, and a single object goes through the collection path with
            // the same strategy.
            delete(businessContext, Collections.singletonList(businessObject));
        }
    }

    @Override
    @Transactional
    public void delete(BusinessContext businessContext, Collection businessObjects) throws Exception {
        if (businessObjects == null || businessObjects.isEmpty()) {
            return;
        }
        createDeleteStrategy(getPersistenceService(businessContext)).delete(businessContext, businessObjects);
    }

    @Override
    @Transactional
    public void synchronize(BusinessContext businessContext, Collection businessObjects) throws Exception {
        if (businessObjects == null || businessObjects.isEmpty()) {
            return;
        }
        // When no file service is named or found, the strategy is built without one.
        createSynchronizeStrategy(getPersistenceService(businessContext), getFilePersistenceService(businessContext))
                .synchonize(businessContext, businessObjects);
    }

    @Override
    @Transactional
    public void synchronize(BusinessContext businessContext, Business businessObject) throws Exception {
        if (businessObject != null) {
            synchronize(businessContext, Collections.singletonList(businessObject));
        }
    }

    @Override
    @Transactional
    public void synchronizeForm(BusinessContext businessContext, Business businessObject) throws Exception {
        if (businessObject == null) {
            return;
        }
        // One service instance is passed to both strategies. The synchronize strategy, built with
        // its own listeners and the file service, is handed to the form strategy.
        PersistenceService persistenceService = getPersistenceService(businessContext);
        SynchronizeStrategy synchronizeStrategy = createSynchronizeStrategy(persistenceService,
                getFilePersistenceService(businessContext));
        createSynchronizeFormStrategy(persistenceService, synchronizeStrategy).synchonizeForm(businessContext,
                businessObject);
    }

    /**
     * Relit de la base l'état d'un objet déjà enregistré (sans effet sur un objet nouveau).
     */
    @Override
    @Transactional
    public void refresh(Business businessObject) throws Exception {
        if (businessObject instanceof PersistentEntity) {
            // With no business context, the session comes from the DAO or from the current
            // Context. The service is required before the transient check, so a missing service
            // throws PersistenceException even for a new entity. Objects that are not
            // PersistentEntity need no service at all.
            PersistenceService persistenceService = requirePersistenceService(null);
            PersistentEntity entity = (PersistentEntity) businessObject;
            // A transient entity has no row to reload, so refreshing it is skipped rather than
            // left to fail.
            if (!persistenceService.isTransient(entity)) {
                persistenceService.refresh(entity);
            }
        }
    }

    /**
     * Rattache au service de persistance un objet déjà enregistré (sans effet sur un objet nouveau).
     */
    @Override
    @Transactional
    public void attach(Business businessObject) throws Exception {
        if (businessObject instanceof PersistentEntity) {
            PersistenceService persistenceService = requirePersistenceService(null);
            PersistentEntity entity = (PersistentEntity) businessObject;
            // Attaching is skipped for new entities and for entities this service already manages.
            // Attaching an instance twice is avoided this way.
            if (!persistenceService.isTransient(entity) && !persistenceService.isManaging(entity)) {
                persistenceService.attach(entity);
            }
        }
    }

    /**
     * Détache un objet du service de persistance.
     */
    @Override
    @Transactional
    public void detach(Business businessObject) throws Exception {
        if (businessObject instanceof PersistentEntity) {
            requirePersistenceService(null).detach((PersistentEntity) businessObject);
        }
    }

    /**
     * Recherche les objets décrits par la requête du contexte (voir {@link DefaultSearchStrategy}).
     */
    @Override
    @Transactional
    public Collection findBy(BusinessSearchContext businessSearchContext) throws Exception {
        // A new translator is created for every search.
        return createSearchStrategy(getPersistenceService(businessSearchContext), createTranslator())
                .search(businessSearchContext);
    }

    @Override
    @Transactional
    public Business load(Class entityClass, Serializable oid) throws Exception {
        // A null class or id returns null without requiring a persistence service.
        if (entityClass == null || oid == null) {
            return null;
        }
        // The loaded object must implement Business, or this cast throws ClassCastException.
        return (Business) requirePersistenceService(null).load(entityClass, oid);
    }

    /**
     * @return le service de persistance du DAO dans la session courante, ou null s'il n'y en a pas
     */
    @Override
    public PersistenceService getPersistenceService() {
        ApplicationSession session = getApplicationSession();
        // Unlike getPersistenceService(BusinessContext), this returns null instead of throwing
        // when there is no session or no service of that name.
        return session == null ? null : session.getPersistenceService(persistenceServiceName);
    }

    /**
     * Enregistre les objets des transferts (copies ou objets coupés), rattachés au parent du contexte.
     * 
     * @param businessObjects les transferts du presse-papiers
     */
    @Override
    @Transactional
    public void pasteAndSynchronize(BusinessContext businessContext, Collection businessObjects) throws Exception {
        if (businessObjects == null || businessObjects.isEmpty()) {
            return;
        }
        // Plain business objects are accepted too and are wrapped as COPY transfers.
        createPasteAndSynchronizeStrategy(getPersistenceService(businessContext)).pasteAndSynchronize(businessContext,
                toTransfers(businessObjects));
    }

    /**
     * Enregistre, rattachées au parent du contexte, de nouvelles copies des objets des transferts (ou des objets
     * eux-mêmes) : les transferts restent réutilisables.
     * 
     * @param businessObjects les transferts du presse-papiers, ou des objets métier
     */
    @Override
    @Transactional
    public void pasteAndCreate(BusinessContext businessContext, Collection businessObjects) throws Exception {
        if (businessObjects == null || businessObjects.isEmpty()) {
            return;
        }
        // Only the carried objects are taken out and copied, so the incoming transfers are never
        // pasted themselves. With the default copy strategy every pasted item becomes a fresh COPY
        // transfer of unsaved objects, even if it came from a CUT transfer.
        List datas = new ArrayList();
        for (Object transfer : toTransfers(businessObjects)) {
            datas.add(((Transfer) transfer).getDatas());
        }
        // The copy and the paste both use the same business context, so they resolve the same
        // session and persistence service.
        Collection copies = copy(businessContext, datas);
        pasteAndSynchronize(businessContext, copies);
    }

    /**
     * Valide une règle sur un objet métier, après avoir prévenu les {@link ValidateListener}.
     * 
     * @return le rapport de la règle (vide si elle est respectée)
     */
    @Override
    @Transactional
    public RuleReport validateRule(Business businessObject, Rule rule) throws Exception {
        // Listeners are told even when the rule is null.
        for (ValidateListener listener : validateListeners) {
            listener.preValidate(businessObject);
        }
        RuleReport ruleReport = rule == null ? null : rule.validate(businessObject);
        // Never returns null. A null rule, or a rule that returns null, yields an empty report.
        return ruleReport == null ? new RuleReport() : ruleReport;
    }

    @Override
    public boolean isTransient(Business businessObject) {
        // Null and objects that are not PersistentEntity always count as transient.
        if (!(businessObject instanceof PersistentEntity)) {
            return true;
        }
        PersistenceService persistenceService = getPersistenceService();
        PersistentEntity entity = (PersistentEntity) businessObject;
        // Without a service in the current session, the entity's own flag decides, so this never
        // throws for a missing session.
        return persistenceService == null ? entity.isTransient() : persistenceService.isTransient(entity);
    }

    // ------------------------------------------------------------------------
    // Stratégies
    // ------------------------------------------------------------------------

    protected SearchStrategy createSearchStrategy(PersistenceService persistenceService, Translator translator) {
        DefaultSearchStrategy strategy = new DefaultSearchStrategy(persistenceService, translator);
        strategy.setAutoCommit(autoCommit);
        return strategy;
    }

    protected SynchronizeStrategy createSynchronizeStrategy(PersistenceService persistenceService,
            PersistenceService filePersistenceService) {
        DefaultSynchronizeStrategy strategy = filePersistenceService == null
                ? new DefaultSynchronizeStrategy(persistenceService)
                : new DefaultSynchronizeStrategy(persistenceService, filePersistenceService);
        strategy.setAutoCommit(autoCommit);
        for (SynchronizeListener listener : synchronizeListeners) {
            strategy.addSynchronizeListener(listener);
        }
        return strategy;
    }

    protected SynchronizeFormStrategy createSynchronizeFormStrategy(PersistenceService persistenceService,
            SynchronizeStrategy synchronizeStrategy) {
        DefaultSynchronizeFormStrategy strategy = new DefaultSynchronizeFormStrategy(persistenceService,
                synchronizeStrategy);
        strategy.setAutoCommit(autoCommit);
        for (SynchronizeFormListener listener : synchronizeFormListeners) {
            strategy.addSynchronizeFormListener(listener);
        }
        return strategy;
    }

    protected DeleteStrategy createDeleteStrategy(PersistenceService persistenceService) {
        DefaultDeleteStrategy strategy = new DefaultDeleteStrategy(persistenceService);
        strategy.setAutoCommit(autoCommit);
        for (DeleteListener listener : deleteListeners) {
            strategy.addDeleteListener(listener);
        }
        return strategy;
    }

    protected CopyStrategy createCopyStrategy(PersistenceService persistenceService) {
        DefaultCopyStrategy strategy = new DefaultCopyStrategy(persistenceService);
        strategy.setAutoCommit(autoCommit);
        for (CopyListener listener : copyListeners) {
            strategy.addCopyListener(listener);
        }
        return strategy;
    }

    protected PasteAndSynchronizeStrategy createPasteAndSynchronizeStrategy(PersistenceService persistenceService) {
        DefaultPasteAndSynchronizeStrategy strategy = new DefaultPasteAndSynchronizeStrategy(persistenceService);
        strategy.setAutoCommit(autoCommit);
        for (PasteListener listener : pasteListeners) {
            strategy.addPasteListener(listener);
        }
        return strategy;
    }

    /**
     * @return un traducteur de requêtes neuf : le bean {@link #getTranslatorBeanName()} du noyau s'il existe, sinon
     *         un {@link HQLTranslator}
     */
    protected Translator createTranslator() {
        Kernel kernel = getKernel();
        // The bean is looked up on every call. A name set to null skips the kernel and always
        // gives an HQLTranslator.
        if (kernel != null && translatorBeanName != null && kernel.containsBean(translatorBeanName)) {
            Object translator = kernel.getBean(translatorBeanName);
            if (translator instanceof Translator) {
                return (Translator) translator;
            }
            // A bean of the wrong type is not fatal: it is logged and the HQL translator is used
            // instead.
            LOGGER.warn("Le bean {} n'est pas un Translator : {}", translatorBeanName, translator);
        }
        return new HQLTranslator();
    }

    // ------------------------------------------------------------------------
    // Session et services
    // ------------------------------------------------------------------------

    /**
     * @return la session positionnée, sinon celle du contexte courant, ou null
     */
    public ApplicationSession getApplicationSession() {
        // A session set explicitly wins over the current Context. The field is transient, so after
        // deserialization the current Context is used again.
        if (applicationSession != null) {
            return applicationSession;
        }
        Context context = Context.getCurrentContext();
        return context == null ? null : context.getApplicationSession();
    }

    public void setApplicationSession(ApplicationSession applicationSession) {
        this.applicationSession = applicationSession;
    }

    /**
     * @return la session du contexte métier, sinon celle du DAO
     */
    protected ApplicationSession getApplicationSession(BusinessContext businessContext) {
        // The business context's session wins over the DAO's own session.
        if (businessContext != null && businessContext.getApplicationSession() != null) {
            return businessContext.getApplicationSession();
        }
        return getApplicationSession();
    }

    /**
     * @return le service de persistance du DAO dans la session du contexte métier
     * @throws PersistenceException s'il n'y en a pas
     */
    protected PersistenceService getPersistenceService(BusinessContext businessContext) throws PersistenceException {
        return requirePersistenceService(businessContext);
    }

    private PersistenceService requirePersistenceService(BusinessContext businessContext) throws PersistenceException {
        ApplicationSession session = getApplicationSession(businessContext);
        PersistenceService persistenceService = session == null ? null
                : session.getPersistenceService(persistenceServiceName);
        if (persistenceService == null) {
            // The service name is appended directly to the message text, so the message carries
            // its own separator.
            throw new PersistenceException(Messages.getMessage(
                    "dao.defaults.DefaultBusinessDAO.persistenceServiceNotFound") + persistenceServiceName);
        }
        return persistenceService;
    }

    /**
     * @return le service de persistance des fichiers joints, ou null si le DAO n'en nomme pas
     */
    protected PersistenceService getFilePersistenceService(BusinessContext businessContext) {
        // Without a configured name, no session is needed. A name set but missing from the session
        // also gives null, whereas the main service throws instead.
        if (filePersistenceServiceName == null) {
            return null;
        }
        ApplicationSession session = getApplicationSession(businessContext);
        return session == null ? null : session.getPersistenceService(filePersistenceServiceName);
    }

    private Kernel getKernel() {
        ApplicationSession session = getApplicationSession();
        // The kernel of the session's application wins. The global KernelHolder is only a
        // fallback.
        if (session != null && session.getApplication() != null && session.getApplication().getKernel() != null) {
            return session.getApplication().getKernel();
        }
        return KernelHolder.getKernel();
    }

    /**
     * Les éléments déjà transférés sont gardés ; un objet métier est placé dans un transfert de copie.
     */
    private static Collection toTransfers(Collection objects) {
        // Order is kept, and an element that is already a BusinessTransfer is kept as it is,
        // whatever its type. For example, [transfer(CUT, a), b] becomes [transfer(CUT, a),
        // transfer(COPY, b)]. A plain object is always wrapped as a copy.
        Collection transfers = new ArrayList();
        for (Object object : objects) {
            if (object instanceof BusinessTransfer) {
                transfers.add(object);
            } else {
                BusinessTransfer transfer = new BusinessTransfer();
                transfer.setType(Transfer.COPY);
                transfer.setDatas(object);
                transfers.add(transfer);
            }
        }
        return transfers;
    }

    // ------------------------------------------------------------------------
    // Configuration
    // ------------------------------------------------------------------------

    public String getPersistenceServiceName() {
        return persistenceServiceName;
    }

    public void setPersistenceServiceName(String persistenceServiceName) {
        this.persistenceServiceName = persistenceServiceName;
    }

    public String getFilePersistenceServiceName() {
        return filePersistenceServiceName;
    }

    public void setFilePersistenceServiceName(String filePersistenceServiceName) {
        this.filePersistenceServiceName = filePersistenceServiceName;
    }

    public String getTranslatorBeanName() {
        return translatorBeanName;
    }

    public void setTranslatorBeanName(String translatorBeanName) {
        this.translatorBeanName = translatorBeanName;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    public void addSynchronizeListener(SynchronizeListener listener) {
        synchronizeListeners.add(listener);
    }

    public void addSynchronizeFormListener(SynchronizeFormListener listener) {
        synchronizeFormListeners.add(listener);
    }

    public void addDeleteListener(DeleteListener listener) {
        deleteListeners.add(listener);
    }

    public void addCopyListener(CopyListener listener) {
        copyListeners.add(listener);
    }

    public void addPasteListener(PasteListener listener) {
        pasteListeners.add(listener);
    }

    public void addValidateListener(ValidateListener listener) {
        validateListeners.add(listener);
    }

    public void setSynchronizeListeners(List<SynchronizeListener> listeners) {
        replace(synchronizeListeners, listeners);
    }

    public void setSynchronizeFormListeners(List<SynchronizeFormListener> listeners) {
        replace(synchronizeFormListeners, listeners);
    }

    public void setDeleteListeners(List<DeleteListener> listeners) {
        replace(deleteListeners, listeners);
    }

    public void setCopyListeners(List<CopyListener> listeners) {
        replace(copyListeners, listeners);
    }

    public void setPasteListeners(List<PasteListener> listeners) {
        replace(pasteListeners, listeners);
    }

    public void setValidateListeners(List<ValidateListener> listeners) {
        replace(validateListeners, listeners);
    }

    private static <T> void replace(List<T> target, List<T> source) {
        // The list is emptied first, so a null source leaves no listeners. Elements are copied, so
        // later changes to the source list do not reach the DAO.
        target.clear();
        if (source != null) {
            target.addAll(source);
        }
    }
}

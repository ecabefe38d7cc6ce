package fr.quanenix.agriculture.orion.persistence.hibernate;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.factory.hibernate.BaseHibernatePersistenceServiceFactory;
import fr.quanenix.agriculture.orion.helper.ClassHelper;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.NonUniquePersitentEntityException;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.rollback.RollbackSynchronisation;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.hibernate.Filter;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StaleObjectStateException;
import org.hibernate.cfg.Configuration;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.type.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation Hibernate du service de persistence.
 */
public class HibernatePersistenceService implements PersistenceService {
    /**
     * Logger slf4j
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(HibernatePersistenceService.class);

    /**
     * valeur du maxResult pour ce service.
     */
    private int maxResults = 100;

    /**
     * valeur initiale du maxResult.
     */
    private int intialMaxResult = 100;

    /**
     * Session Hibernate.
     */
    private Session session;

    /**
     * Factory de ce service, fournit la session factory Hibernate pour la création des nouvelles sessions.
     */
    private BaseHibernatePersistenceServiceFactory persistenceServiceFactory;

    private Configuration configuration;
    private boolean useXA;

    /**
     * Constructeur.
     *
     * @param persistenceServiceFactory factory de ce service
     */
    public HibernatePersistenceService(BaseHibernatePersistenceServiceFactory persistenceServiceFactory)
    {
        // Opens its own session.
        this(persistenceServiceFactory, null);
    }

    /**
     * Constructeur. Ouvre une nouvelle session si aucune n'est fournie.
     *
     * @param persistenceServiceFactory factory de ce service
     * @param session session Hibernate à utiliser, ou null
     */
    public HibernatePersistenceService(BaseHibernatePersistenceServiceFactory persistenceServiceFactory, Session session)
    {
        this.persistenceServiceFactory = persistenceServiceFactory;
        this.session = session;
        if (this.session == null) {
            try {
                // If opening fails, the error is only logged and the session stays null until
                // start() is called.
                this.session = newSession();
                LOGGER.debug("Nouvelle session Hibernate.");
            } catch (HibernateException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * @see PersistenceService#clearSyncStatements()
     */
    public void clearSyncStatements() throws PersistenceException
    {
        // All pending changes and cached entities of the session are dropped, without being
        // written.
        session.clear();
        LOGGER.debug("Clear sync statements : session.clear()");
    }

    /**
     * Ouvre une nouvelle session avec un flush au commit des seules transactions qui enregistrent ou suppriment
     * (les saisies que rien n'a enregistrées ne sont pas écrites).
     *
     * @return La nouvelle session.
     * @throws HibernateException Toute erreur hibernate.
     */
    private Session newSession() throws HibernateException {
        // New sessions flush manually. save() and delete() switch to flush at commit, and
        // AutoCommitSynchronization switches back after each transaction, so a transaction writes
        // only if it saved or deleted.
        Session newSession = getSessionFactory().openSession();
        newSession.setFlushMode(FlushMode.MANUAL);
        return newSession;
    }

    /**
     * @see PersistenceService#delete(fr.quanenix.agriculture.orion.business.PersistentEntity)
     */
    public void delete(PersistentEntity persistentEntity) throws PersistenceException
    {
        try {
            session.delete(persistentEntity);
            // Set only once delete succeeds, so a failed delete does not make the next commit
            // flush.
            session.setFlushMode(FlushMode.COMMIT);
        } catch (HibernateException he) {
            // The session is cleared so the failed delete and everything pending with it are not
            // flushed later.
            session.clear();
            throw new PersistenceException(he);
        }
    }

    /**
     * @see PersistenceService#disconnect()
     */
    public void disconnect() throws PersistenceException
    {
        // An already disconnected session is left as is.
        if (session.isConnected()) {
            try {
                LOGGER.debug("Disconnect.");
                // transaction d'une lecture hors transaction, peut-être annulée : pas pour l'utilisateur suivant
                // (sans connexion tenue, isAutoCommit est vrai : aucune connexion n'est prise pour la vérifier)
                if (!useXA() && !((SessionImplementor) session).getJDBCContext().getConnectionManager().isAutoCommit()) {
                    session.connection().rollback();
                }
                session.disconnect();
            } catch (HibernateException | SQLException he) {
                throw new PersistenceException(he.getMessage());
            }
        }
    }

    /**
     * @see PersistenceService#detach(java.util.Collection)
     */
    public void detach(Collection persistentEntities) throws PersistenceException
    {
        // Every element must be a PersistentEntity, otherwise a ClassCastException stops the loop
        // part way.
        for (Object persistentEntity : persistentEntities) {
            detach((PersistentEntity) persistentEntity);
        }
    }

    /**
     * @see PersistenceService#attach(fr.quanenix.agriculture.orion.business.PersistentEntity)
     */
    public void attach(PersistentEntity persistentEntity) throws PersistenceException
    {
        // Seules les entités dont la classe est mappée sont rattachées à la session.
        Class realClass = ClassHelper.getRealClass(persistentEntity.getClass());
        Map classMappings = getMappingConfiguration().getClassMappings();

        // The mapping is looked up by class name, so an entity of an unmapped class is silently
        // not attached.
        if (classMappings.containsKey(realClass.getName())) {
            try {
                session.update(persistentEntity);
            } catch (NonUniqueObjectException nuoe) {
                // Another instance with the same identifier is already in the session.
                throw new NonUniquePersitentEntityException(nuoe);
            }
        }
    }

    /**
     * @see PersistenceService#detach(fr.quanenix.agriculture.orion.business.PersistentEntity)
     */
    public void detach(PersistentEntity persistentEntity) throws PersistenceException
    {
        try {
            // Entities without an identifier, or not in this session, are left alone.
            if (persistentEntity.getIdentifier() != null) {
                if (session.contains(persistentEntity)) {
                    /*
                     * Cette ligne empêche de voir les modifications
                     * éventuelles apportées à l'objet dans la session.
                     * Cela peut empêcher le déclenchement d'événements.
                     */
                    session.evict(persistentEntity);
                }
            }
        } catch (HibernateException he) {
            throw new PersistenceException(he.getMessage());
        }
    }

    /**
     * @see PersistenceService#find(String, boolean)
     */
    public Collection find(String hqlQuery, boolean cacheable) throws PersistenceException
    {
        // Starts at the first row.
        return find(hqlQuery, cacheable, 0);
    }

    /**
     * @see PersistenceService#find(String, boolean, int)
     */
    public Collection find(String hqlQuery, boolean cacheable, int fromRow) throws PersistenceException
    {
        try {
            Query query = session.createQuery(hqlQuery);
            if (cacheable) {
                setQueryCacheable(query);
            }
            // maxResults applies to this query only; the finally block resets it. Example:
            // setMaxResults(500), then find returns at most 500 rows, and the next query is back
            // to intialMaxResult (100 by default).
            setQueryPaging(query, fromRow, maxResults);

            return query.list();
        } catch (HibernateException he) {
            throw new PersistenceException(he);
        } finally {
            resetMaxResults();
        }
    }
    
    /**
     * @see PersistenceService#find(String, Map, boolean)
     */
    public Collection find(
        String query,
        Map parameters,
        boolean cacheable) throws PersistenceException
    {
        return find(query, parameters, cacheable, 0);
    }
    
    /**
     * @see PersistenceService#find(String, Map, boolean, int)
     */
    public Collection find(
        String query,
        Map parameters,
        boolean cacheable,
        int fromRow) throws PersistenceException
    {
        try {
            Query hQuery = session.createQuery(query);
            if (cacheable) {
                setQueryCacheable(hQuery);
            }
            setQueryParameters(hQuery, parameters);
            setQueryPaging(hQuery, fromRow, maxResults);

            return hQuery.list();
        } catch (HibernateException he) {
            he.printStackTrace();
            throw new PersistenceException(he);
        } finally {
            resetMaxResults();
        }
    }
    
    /**
     * @see PersistenceService#findUsingNamedQuery(String, boolean)
     */
    public Collection findUsingNamedQuery(String queryName, boolean cacheable) throws PersistenceException
    {
        return findUsingNamedQuery(queryName, cacheable, 0);
    }


    /**
     * @see PersistenceService#findUsingNamedQuery(String, Map, boolean)
     */
    public Collection findUsingNamedQuery(
        String queryName,
        Map parameters,
        boolean cacheable) throws PersistenceException
    {
        return findUsingNamedQuery(queryName, parameters, cacheable, 0);
    }

    /**
     * @see PersistenceService#findUsingNamedQuery(String, boolean, int)
     */
    public Collection findUsingNamedQuery(String queryName, boolean cacheable, int fromRow)
        throws PersistenceException
    {
        try {
            Query query = session.getNamedQuery(queryName);
            if (cacheable) {
                setQueryCacheable(query);
            }
            setQueryPaging(query, fromRow, maxResults);

            return query.list();
        } catch (HibernateException he) {
            throw new PersistenceException(he);
        } finally {
            resetMaxResults();
        }
    }

    /**
     * @see PersistenceService#findUsingNamedQuery(String, Map, boolean, int)
     */
    public Collection findUsingNamedQuery(
        String queryName,
        Map parameters,
        boolean cacheable,
        int fromRow) throws PersistenceException
    {
        try {
            Query query = session.getNamedQuery(queryName);
            if (cacheable) {
                setQueryCacheable(query);
            }
            setQueryParameters(query, parameters);
            setQueryPaging(query, fromRow, maxResults);

            return query.list();
        } catch (HibernateException he) {
            throw new PersistenceException(he);
        } finally {
            resetMaxResults();
        }
    }

    /**
     * parameters must not be null. A Collection value is bound as a list, for IN clauses. When the
     * factory gives no type for a value, Hibernate chooses it.
     */
    private void setQueryParameters(Query hQuery, Map parameters)
    {
        // On suppose que les exceptions ne doivent pas être gérées ici

        Set<Map.Entry<String, Object>> entries = parameters.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();

            Type parameterType = guessParameterType(value);
            if (value instanceof Collection) {
                if (parameterType == null) {
                    hQuery.setParameterList(key, (Collection) value);
                } else {
                    hQuery.setParameterList(key, (Collection) value, parameterType);
                }
            } else {
                if (parameterType == null) {
                    hQuery.setParameter(key, value);
                } else {
                    hQuery.setParameter(key, value, parameterType);
                }
            }
        }
    }

    private Type guessParameterType(Object value)
    {
        return persistenceServiceFactory.getTypeForValue(value);
    }

    private void setQueryPaging(Query query, int fromRow, int maxResults)
    {
        // A fromRow of 0 or less leaves the first row unset.
        if (fromRow > 0) {
            query.setFirstResult(fromRow);
        }
        query.setMaxResults(maxResults);
    }

    private void setQueryCacheable(Query query)
    {
        query.setCacheable(true);
        // A null region means the default query cache region.
        query.setCacheRegion(null);
    }

    /**
     * @see PersistenceService#flush()
     */
    public void flush() throws PersistenceException
    {
        try {
            session.flush();
        } catch (StaleObjectStateException e) {
            throw new PersistenceException("Un autre utilisateur a modifié cet objet. "
                                           +
                                           "Veuillez recharger l'objet pour vous mettre à jour.");
        } catch (HibernateException he) {
            throw new PersistenceException(he);
        }
    }

    /**
     * @see PersistenceService#getConnection()
     */
    public Connection getConnection() throws PersistenceException
    {
        Connection connection = null;
        try {
            // A disconnected session is reconnected first, so callers always get a usable
            // connection.
            if (!session.isConnected()) {
                session.reconnect();
            }

            connection = session.connection();
        } catch (HibernateException he) {
            throw new PersistenceException(he);
        }
        return connection;
    }

    /**
     * Indique si l'autoCommit est à true ou à false.
     *
     * @return true si l'autocommit est à true, false sinon.
     */
    protected boolean getAutoCommit() {
        // Only the exact value "true" enables autocommit; a missing property means false. The
        // configuration must be set before a transaction is begun outside XA.
        String value = getConfiguration().getProperty("hibernate.connection.autocommit");
        return "true".equals(value);
    }

    /**
     * Initialise une transaction.
     *
     * @return La transaction commencée.
     * @see Transaction
     */
    public Transaction getTransaction() throws PersistenceException
    {
        try {
            if (!useXA()) {
                
                // Set before the transaction begins. AutoCommitSynchronization sets the opposite
                // value after completion.
                getConnection().setAutoCommit(getAutoCommit());
            }
            // The synchronizations run in the order registered: autocommit and flush mode are
            // reset before the rollback handling.
            org.hibernate.Transaction transaction = session.beginTransaction();
            // ajoute une synchronisation pour remettre
            // autocommit à true (par défaut)
            transaction.registerSynchronization(new AutoCommitSynchronization(this));
            // ajoute une synchronisation pour le rollback
            transaction.registerSynchronization(new RollbackSynchronisation(this));

            return new HibernateTransaction(transaction);
        } catch (Exception e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * @see PersistenceService#isManaging(fr.quanenix.agriculture.orion.business.PersistentEntity)
     */
    public boolean isManaging(PersistentEntity persistentEntity) throws PersistenceException
    {
        return session.contains(persistentEntity);
    }

    /**
     * TODO Remplacer par get dans l'API ??
     *
     * @see PersistenceService#load(Class, Serializable)
     */
    public Object load(Class clazz, Serializable id) throws PersistenceException
    {
        try {
            // session.load may return an uninitialised proxy; a missing row only shows up when the
            // proxy is first used.
            return session.load(ClassHelper.getRealClass(clazz), id);
        } catch (HibernateException he) {
            throw new PersistenceException(he);
        }
    }

    /**
     * Reconnect la session si celle-ci a été déconnectée
     *
     * @throws PersistenceException
     */
    public void reconnect() throws PersistenceException
    {
        try {
            if (!session.isConnected()) {
                session.reconnect();
            }
        } catch (HibernateException he) {
            throw new PersistenceException(he);
        }
    }

    /**
     * Réinitialise l'objet fourni avec les valeurs de la base.
     *
     * @throws PersistenceException s'il n'a pas été possible de recharger les valeurs.
     */
    public void refresh(PersistentEntity persistentEntity) throws PersistenceException
    {
        try {
            session.refresh(persistentEntity);
        } catch (HibernateException he) {
            throw new PersistenceException(he);
        }
    }

    /**
     * Persiste les objets en mémoire en base de donnée.
     *
     * @throws PersistenceException
     */
    public void save(PersistentEntity persistentEntity) throws PersistenceException
    {
        try {
            // Switching to flush at commit makes the current transaction write this entity and any
            // other pending change in the session.
            session.saveOrUpdate(persistentEntity);
            session.setFlushMode(FlushMode.COMMIT);
        } catch (StaleObjectStateException e) {
            throw new PersistenceException("Un autre utilisateur a modifié cet objet. "
                                           +
                                           "Veuillez recharger " +
                                           "l'objet pour vous mettre à jour.");
        } catch (HibernateException he) {
            throw new PersistenceException(he);
        }
    }

    /**
     * @see fr.quanenix.agriculture.orion.persistence.PersistenceService#merge(fr.quanenix.agriculture.orion.business.PersistentEntity)
     */
    public Object merge(PersistentEntity persistentEntity) throws PersistenceException
    {
        // Hibernate exceptions are not wrapped here.
        return session.merge(persistentEntity);
    }

    /**
     * @throws PersistenceException
     * @see PersistenceService#setConnection(java.sql.Connection)
     */
    public void setConnection(Connection connection) throws PersistenceException
    {
        try {
            // The given connection replaces the session's current one; the session must be
            // disconnected.
            session.reconnect(connection);
        } catch (HibernateException he) {
            throw new PersistenceException(he);
        }
    }

    public Session getSession()
    {
        return session;
    }


    /**
     * @return la session factory Hibernate
     */
    public SessionFactory getSessionFactory() {
        return persistenceServiceFactory.getSessionFactory();
    }

    /**
     * Le MappingConfiguration.
     *
     * @return La configuration des entités persistantes.
     */
    @Override
    public MappingConfiguration getMappingConfiguration() {
        return persistenceServiceFactory.getMappingConfiguration();
    }

    /**
     * Ouvre une nouvelle session.
     */
    public void start() throws Exception {
        // Any previous session is replaced without being closed.
        session = newSession();
    }

    public boolean isStarted() {
        if (session != null && session.isOpen()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Vide puis ferme la session, sa connexion rendue comme par {@link #disconnect()}.
     */
    public void stop() throws Exception {
        // Cleared first, so nothing pending is written while disconnecting. The session is closed
        // even if disconnect fails.
        session.clear();
        try {
            disconnect();
        } finally {
            session.close();
        }
    }

    public PersistenceListener getPersistenceListener(Class businessClass) {
        PersistenceListener persistenceListener = null;

        Map listenersMap = persistenceServiceFactory.getPersistenceListenersMap();
        // Returns null when no listener map is set, when the class is null, or when there is no
        // listener for it.
        if (listenersMap != null && businessClass != null) {
            persistenceListener = (PersistenceListener) listenersMap.get(
                ClassHelper.getRealClass(businessClass));
        }

        return persistenceListener;
    }

    /**
     * @see fr.quanenix.agriculture.orion.persistence.PersistenceService#isTransient(fr.quanenix.agriculture.orion.business.PersistentEntity)
     */
    public boolean isTransient(PersistentEntity persistentEntity) {
        // Transient means no identifier yet; nothing in the session is checked.
        if (persistentEntity.getIdentifier() == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return the numbers of max elements for paged queries.
     */
    public int getMaxResults() {
        return maxResults;
    }

    /**
     * @param maxResults the numbers of max elements for paged queries.
     */
    public void setMaxResults(int maxResults) {
        // Applies to the next query only; every find resets it to intialMaxResult.
        this.maxResults = maxResults;
    }

    /**
     * Initialisation de la variable {@link HibernatePersistenceService#maxResults} avec
     * la valeur initiale.
     */
    private void resetMaxResults() {
        maxResults = intialMaxResult;
    }

    /**
     * @return the numbers of max elements for paged queries.
     */
    public int getIntialMaxResult() {
        return intialMaxResult;
    }

    /**
     * @param intialMaxResult the numbers of max elements for paged queries.
     */
    public void setIntialMaxResult(int intialMaxResult) {
        this.intialMaxResult = intialMaxResult;
    }

    /**
     * @return useXA
     */
    public boolean useXA() {
        return useXA;
    }

    /**
     * @param useXA useXA
     */
    public void setUseXA(boolean useXA) {
        this.useXA = useXA;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * @see fr.quanenix.agriculture.orion.persistence.PersistenceService#disableFilter(String)
     */
    public void disableFilter(String name) throws PersistenceException {
        session.disableFilter(name);
    }

    /**
     * @see fr.quanenix.agriculture.orion.persistence.PersistenceService#enableFilter(String, Map)
     */
    public void enableFilter(String name, Map<String, Object> parameters) throws PersistenceException {
        try {
            Filter filter = session.enableFilter(name);

            // parameters must not be null. Collection and array values are bound as parameter
            // lists.
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (value instanceof Collection) {
                    filter.setParameterList(key, (Collection<?>) value);
                } else if (value instanceof Object[]) {
                    filter.setParameterList(key, (Object[]) value);
                } else {
                    filter.setParameter(key, value);
                }
            }
        } catch (HibernateException he) {
            // A filter that could not be fully parameterised is disabled again rather than left
            // active.
            session.disableFilter(name);
            throw new PersistenceException(he);
        }
    }
}

/*
 * Gives read-only access to an LDAP directory through a JNDI DirContext opened from the
 * environment built by its LdapPersistenceServiceFactory. The constructor connects at once via
 * start(), disconnect() closes the context via stop(), and reconnect() runs stop() then start(),
 * rereading the factory's current environment. Only load() and find(String, boolean) query the
 * directory, both under ou=People and returning raw SearchResult objects; write, transaction,
 * filter and named-query operations throw PersistenceException. The limit used by find() is
 * one-shot: setMaxResults() affects the next search only, after which it falls back to
 * intialMaxResult.
 */
package fr.quanenix.agriculture.orion.persistence.ldap;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.factory.ldap.LdapPersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service de gestion de la persistence de donnée LDAP
 *
 */
public class LdapPersistenceService implements PersistenceService {

    /**
     * Logger l4j
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LdapPersistenceService.class);
    /**
     * Base de recherche dans l'annuaire.
     */
    private static final String ROOT_SEARCH = "ou=People";
    /**
     * Message carried by each PersistenceException thrown for an unsupported operation.
     */
    private final String UNSUPPORTED_OPERATION = "Opération non supportée !";
    /**
     * Static, so one SearchControls with JNDI defaults is shared by all instances: one-level scope
     * under ou=People and no count limit, which leaves capping to the loop in find().
     */
    private static final SearchControls ctls = new SearchControls();
    /**
     * Fabrique de service de PersistenceService
     */
    private LdapPersistenceServiceFactory persistenceServiceFactory = null;
    /**
     * Value find() restores into maxResults after each search; the factory sets it to its own
     * limit.
     */
    protected int intialMaxResult = 100;
    /**
     * Cap on entries copied by the next find() call.
     */
    protected int maxResults = 100;
    /**
     * Null before start() succeeds and after stop(); load() and find() dereference it without a
     * check, so they need a started service.
     */
    private DirContext directoryContext = null;

    /**
     * Connecting here means a service is either returned connected or construction fails, with the
     * cause logged and rethrown as an unchecked OrionRuntimeException rather than a
     * PersistenceException.
     */
    public LdapPersistenceService(LdapPersistenceServiceFactory persistenceServiceFactory) {
        this.persistenceServiceFactory = persistenceServiceFactory;
        try {
            start();
        } catch (Exception e) {
            LOGGER.error("Impossible de se connecter sur LDAP", e);
            throw new OrionRuntimeException("Erreur LdapPersistenceService", e);
        }
    }

    @Override
    public void disconnect() throws PersistenceException {
        try {
            // Any error while closing, including a NamingException, is wrapped in a
            // PersistenceException.
            stop();
        } catch (Exception e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public Object load(Class clazz, Serializable identifier) throws PersistenceException {

        // The class argument is not used; true makes attribute IDs case-insensitive, so "UID"
        // matches "uid".
        Attributes matchAttrs = new BasicAttributes(true);
        // The identifier must itself be a javax.naming.directory.Attribute; the cast sits outside
        // the try, so another type raises ClassCastException instead of PersistenceException.
        matchAttrs.put((Attribute) identifier);
        try {
            NamingEnumeration answers = null;
            // Returns entries directly under ou=People holding all given attributes; e.g. an
            // identifier uid=abc yields the first entry whose uid is abc, and null is returned
            // when none match.
            answers = directoryContext.search(ROOT_SEARCH, matchAttrs);
            if (answers != null && answers.hasMore()) {
                SearchResult searchResult = (SearchResult) answers.next();
                return searchResult;
            }
        } catch (NamingException e) {
            throw new PersistenceException(e);
        }
        return null;
    }

    @Override
    public void reconnect() throws PersistenceException {
        try {
            // stop() comes first so the old context is closed and nulled before start() opens a
            // new one from the factory's current table, picking up a later configure(); if start()
            // fails the service is left without a context.
            stop();
            start();
        } catch (Exception e) {
            throw new PersistenceException(e);
        }
    }

    public void start() throws Exception {

        // Read at call time, so the factory must already be configured.
        Hashtable<String, String> configContext = persistenceServiceFactory.getConfigContext();

        // Overwrites the field without closing a previous context; reconnect() calls stop() first
        // for that reason.
        directoryContext = new InitialDirContext(configContext);
    }

    public void stop() throws Exception {

        // The null check makes stop() a no-op when never started or already stopped, so it can be
        // called repeatedly.
        if (directoryContext != null) {
            directoryContext.close();
            directoryContext = null;
        }
    }

    /**
     * Gets the intialMaxResult attribute of the LdapPersistenceService
     * object
     *
     * @return The intialMaxResult value
     */
    public int getIntialMaxResult() {
        return intialMaxResult;
    }

    /**
     * Sets the intialMaxResult attribute of the LdapPersistenceService
     * object
     *
     * @param intialMaxResult The new intialMaxResult value
     */
    public void setIntialMaxResult(int intialMaxResult) {
        this.intialMaxResult = intialMaxResult;
    }

    /**
     * Gets the maxResults attribute of the Persistence Service
     *
     * @return The maxResults value
     */
    @Override
    public int getMaxResults() {
        return maxResults;
    }

    /**
     * Sets the maxResults attribute of the Persistence Service
     *
     * @param max The new maxResults value
     */
    @Override
    public void setMaxResults(int max) {
        // Affects only the next find(), which resets it to intialMaxResult in its finally block.
        this.maxResults = max;
    }

    /**
     * @see PersistenceService#find(String, boolean)
     * LDAP utilise l'argument String pour construire le
     * filtre LDAP, exemple <code> "mail=*@*", "*" </code> Pour tout rechercher.
     *
     * @param ldapQuery Filtre LDAP utilisant le concept recherche.
     * @return Collection de l'ensemble des objets trouvés correspondant aux
     * créterias.
     * @throws PersistenceException
     */
    @Override
    public Collection find(String ldapQuery, boolean cacheable) throws PersistenceException {

        Collection result = new ArrayList();
        try {
            // A null or empty filter returns the empty list without touching the directory; the
            // cacheable flag is ignored.
            if (ldapQuery != null && !"".equals(ldapQuery)) {
                NamingEnumeration answers = null;
                // The query is an LDAP filter string such as "(mail=*@*)", searched with the
                // shared one-level controls.
                answers = directoryContext.search(ROOT_SEARCH, ldapQuery, ctls);
                if (answers != null) {
                    // Copies at most maxResults entries: with maxResults 3 and 10 matches, three
                    // SearchResults are returned and the rest is left unread; with 0 or less the
                    // list stays empty.
                    for (int cpt = 0; answers.hasMore() && cpt < maxResults; cpt++) {
                        SearchResult searchResult = (SearchResult) answers.next();
                        result.add(searchResult);
                    }
                }
            }

        } catch (NamingException e) {
            throw new PersistenceException(e);
        } finally {
            // Runs on success and on failure, so setMaxResults(500) before one find() does not
            // carry over: the following find is capped at intialMaxResult again.
            maxResults = intialMaxResult;
        }
        return result;
    }

    @Override
    public Collection find(String query, Map parameters, boolean cacheable) throws PersistenceException {
        // Parameterised queries are rejected with a checked PersistenceException.
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public Collection findUsingNamedQuery(String queryName, boolean cacheable) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public Collection findUsingNamedQuery(String queryName, Map parameters, boolean cacheable) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public void attach(PersistentEntity persistentEntity) throws PersistenceException {
        // Entity lifecycle and write operations are all rejected; nothing in this service modifies
        // the directory.
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public void clearSyncStatements() throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public void delete(PersistentEntity persistentEntity) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public void detach(Collection persistentEntities) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public void detach(PersistentEntity persistentEntity) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public void flush() throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public Connection getConnection() throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public MappingConfiguration getMappingConfiguration() {
        // No mapping exists for LDAP results, which are returned as raw SearchResults.
        return null;
    }

    @Override
    public PersistenceListener getPersistenceListener(Class businessClass) {
        // No listeners are kept, so null is returned for any business class.
        return null;
    }

    @Override
    public Transaction getTransaction() throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public boolean isManaging(PersistentEntity persistentEntity) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public boolean isTransient(PersistentEntity persistentEntity) {
        // Reports every entity as not transient without inspecting it.
        return false;
    }

    @Override
    public void refresh(PersistentEntity persistentEntity) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public void save(PersistentEntity persistentEntity) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public void setConnection(Connection connection) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public boolean isStarted() {
        // Unlike the other unsupported operations, this throws the unchecked
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public DirContext getDirectoryContext() {
        return directoryContext;
    }

    /**
     * Replaces the held context without closing the old one; stop() later closes whichever context
     * is set here.
     */
    public void setDirectoryContext(DirContext directoryContext) {
        this.directoryContext = directoryContext;
    }

    @Override
    public boolean useXA() {
        // No XA distributed transactions; getTransaction() throws as well.
        return false;
    }

    /**
     * Variants with a starting row are rejected like their counterparts without one.
     */
    @Override
    public Collection find(String query, Map parameters, boolean cacheable, int fromRow) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);

    }

    @Override
    public Collection findUsingNamedQuery(String queryName, boolean cacheable, int fromRow) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public Collection findUsingNamedQuery(String queryName, Map parameters, boolean cacheable, int fromRow) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public Collection find(String query, boolean cacheable, int fromRow) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public void disableFilter(String name) throws PersistenceException {
        // Filters are not supported; enabling and disabling both throw PersistenceException.
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    @Override
    public void enableFilter(String name, Map<String, Object> parameters) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }
}

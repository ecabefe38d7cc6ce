/*
 * Builds and holds the JNDI environment from which LDAP persistence services open their directory
 * connection. Setters fill the provider URL, principal, credentials, context factory class and
 * authentication mode. configure() copies each non-empty one into a Hashtable under the matching
 * javax.naming.Context key. Each service made by createPersistenceService() receives this factory
 * and reads that table when it connects, so configure() has to run before services are created.
 */
package fr.quanenix.agriculture.orion.factory.ldap;

import fr.quanenix.agriculture.o2.kernel.Configurable;
import fr.quanenix.agriculture.o2.kernel.Disposable;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.factory.PersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;
import fr.quanenix.agriculture.orion.persistence.ldap.LdapPersistenceService;

import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabrique de service de gestion de la persistence de donnée LDAP
 *
 */
public class LdapPersistenceServiceFactory implements PersistenceServiceFactory, Configurable, Disposable {

    /**
     * Logger l4j
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LdapPersistenceServiceFactory.class);
    /**
     * Nom
     */
    private String name = null;
    /**
     * nombre maximum de résultats
     */
    private int maxResults = 100;
    /**
     * contexte de configuration directory context
     */
    private Hashtable<String, String> configContext = null;
    /**
     * provider URL.
     */
    private String url;
    /**
     * Default JNDI initial context factory, the JDK's LDAP provider class; stored under
     * Context.INITIAL_CONTEXT_FACTORY by configure().
     */
    private String initial = "com.sun.jndi.ldap.LdapCtxFactory";
    /**
     * none, simple, ou authentification forte
     */
    private String authentification = "simple";
    /**
     * Bind identity, stored under Context.SECURITY_PRINCIPAL when non-empty.
     */
    private String principal;
    /**
     * Bind password, stored under Context.SECURITY_CREDENTIALS when non-empty.
     */
    private String credentials;

    /**
     * @see fr.quanenix.agriculture.o2.kernel.Disposable#dispose()
     *
     */
    @Override
    public void dispose() {
        // Only logs; any exception raised here is rethrown as an unchecked OrionRuntimeException,
        // and no service connection is closed since each service owns its own context.
        try {

            LOGGER.info("Destruction de {}...", getName());
            LOGGER.info("Destruction achevée.");
        } catch (Exception e) {
            throw new OrionRuntimeException("La fermeture a échoué", e);
        }
    }

    /**
     * @see fr.quanenix.agriculture.o2.kernel.Configurable#configure()
     *
     */
    @Override
    public void configure() throws Exception {

        LOGGER.debug("Configure  {}", getName());
        // A new table on each call, so calling configure() again drops keys whose fields were
        // emptied since; already created services only see it after reconnect().
        configContext = new Hashtable<String, String>(5);

        // Hashtable rejects null values, so each setting is added only when non-null and
        // non-empty, and an unset field leaves its key absent.
        if (url != null && StringUtils.isNotEmpty(url)) {
            configContext.put(Context.PROVIDER_URL, url);
        }
        if (principal != null && StringUtils.isNotEmpty(principal)) {
            configContext.put(Context.SECURITY_PRINCIPAL, principal);
        }
        if (credentials != null && StringUtils.isNotEmpty(credentials)) {
            configContext.put(Context.SECURITY_CREDENTIALS, credentials);
        }
        if (initial != null && StringUtils.isNotEmpty(initial)) {
            configContext.put(Context.INITIAL_CONTEXT_FACTORY, initial);
        }
        // none, simple, ou authentification forte
        if (authentification != null && StringUtils.isNotEmpty(authentification)) {
            // Because of the defaults, setting only url yields three entries: provider URL,
            // context factory and authentication mode.
            configContext.put(Context.SECURITY_AUTHENTICATION, authentification);
        }

        LOGGER.debug("Configuration terminée.");
    }

    /**
     * @see fr.quanenix.agriculture.orion.factory.PersistenceServiceFactory#addPersistenceListener(fr.quanenix.agriculture.orion.persistence.event.PersistenceListener)
     */
    @Override
    public void addPersistenceListener(PersistenceListener persistenceListener) {
    }

    /**
     * @return LdapPersistenceService
     */
    @Override
    public PersistenceService createPersistenceService() {
        // Each call makes a new service that connects at once in its constructor from the current
        // config context, throwing OrionRuntimeException if that fails.
        LdapPersistenceService persistenceService = new LdapPersistenceService(this);
        // Both limits get the factory value so that find(), which resets maxResults to the initial
        // value after every search, falls back to this limit.
        persistenceService.setIntialMaxResult(getMaxResults());
        persistenceService.setMaxResults(getMaxResults());
        return persistenceService;
    }

    /**
     * Liste des listener géré par la fabrique de service de persistence
     *
     * @return null
     */
    @Override
    public List getPersistenceListeners() {
        return null;
    }

    @Override
    public String getName() {
        // Lazily defaults to the fully qualified name of the PersistenceServiceFactory interface,
        // not of this class.
        if (name == null) {
            name = PersistenceServiceFactory.class.getName();
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * Returns the factory's own table, not a copy, and null until configure() has run.
     */
    public Hashtable<String, String> getConfigContext() {
        return configContext;
    }

    // CHECKSTYLE:OFF
    public String getAuthentification() {
        return authentification;
    }

    public void setAuthentification(String authentification) {
        this.authentification = authentification;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }//CHECKSTYLE:ON
}

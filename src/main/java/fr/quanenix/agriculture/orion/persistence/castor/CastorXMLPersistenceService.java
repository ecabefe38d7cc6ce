/*
 * Exposes a single object graph, read from an XML resource through a Castor mapping, behind the
 * PersistenceService interface. The constructor loads the mapping from a classpath resource. start
 * opens the metadata resource, unmarshals it into an instance of rootClass using that mapping and
 * a ClasspathResolver, and stores the result in rootObject; stop clears it. load is the only
 * method that hands out that object, so start must run before load returns anything but null.
 * Queries, writes, connection and transaction access throw PersistenceException, while attach,
 * detach, flush and connection lifecycle calls are no-ops.
 */
package fr.quanenix.agriculture.orion.persistence.castor;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;
import fr.quanenix.agriculture.orion.persistence.xml.parse.ClasspathResolver;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.util.Collection;
import java.util.Map;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.EntityResolver;

public class CastorXMLPersistenceService implements PersistenceService {

    /**
     * Shared message for every operation this read-only service rejects.
     */
    private final String UNSUPPORTED_OPERATION = "Opération non supportée !";
    protected String metadatasFile;
    protected Mapping mapping;
    protected EntityResolver entityResolver;
    protected Class rootClass;
    /**
     * Null until start succeeds and again after stop; load returns this reference.
     */
    protected Object rootObject;

    /**
     * Only the mapping is read here; metadatasFile is just stored and is not opened until start.
     * Any exception from loading the mapping is wrapped in PersistenceException.
     */
    public CastorXMLPersistenceService(final String configurationFile, final String metadatasFile, final Class rootClass) throws PersistenceException {
        final URL confUrl = Thread.currentThread().getContextClassLoader().getResource(configurationFile);
        this.mapping = new Mapping();
        try {
            // The loaded mapping is kept so that start can hand it to the unmarshaller.
            this.mapping.loadMapping(confUrl);
            this.metadatasFile = metadatasFile;
            this.rootClass = rootClass;
            this.entityResolver = new ClasspathResolver();
        } catch (Exception e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Entity tracking calls are accepted and ignored; nothing is recorded, which is why isManaging
     * throws instead of answering.
     */
    public void attach(PersistentEntity persistentEntity) throws PersistenceException {
    }

    public void clearSyncStatements() throws PersistenceException {
    }

    /**
     * Writes are rejected, since the data only comes from the XML resource.
     */
    public void delete(PersistentEntity persistentEntity) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    public void disconnect() throws PersistenceException {
    }

    public void detach(Collection persistentEntities) throws PersistenceException {
    }

    public void detach(PersistentEntity persistentEntity) throws PersistenceException {
    }

    /**
     * Every query variant throws, including the fromRow overloads further down.
     */
    public Collection find(String query, boolean cacheable) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    public Collection find(String query, Map parameters, boolean cacheable) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    public Collection findUsingNamedQuery(String queryName, boolean cacheable) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);

    }

    public Collection findUsingNamedQuery(String queryName, Map parameters, boolean cacheable) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);

    }

    public void flush() throws PersistenceException {
    }

    public Connection getConnection() throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    public Transaction getTransaction() throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    public boolean isManaging(PersistentEntity persistentEntity) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    /**
     * Example: with rootClass Foo, load(Foo.class, null) returns rootObject, load(Foo.class, 5)
     * returns null, and load(Object.class, null) returns null unless rootClass is Object. A
     * subclass of rootClass also passes the isAssignableFrom test.
     */
    public Object load(Class clazz, Serializable id) throws PersistenceException {
        // Only the unmarshalled root object is available, requested without an id
        if (this.rootClass.isAssignableFrom(clazz) && id == null) {
            return this.rootObject;
        }
        return null;
    }

    public void reconnect() throws PersistenceException {
    }

    public void refresh(PersistentEntity persistentEntity) throws PersistenceException {
    }

    public void save(PersistentEntity persistentEntity) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    public void setConnection(Connection connection) throws PersistenceException {
    }

    public void setMaxResults(int max) {
    }

    public MappingConfiguration getMappingConfiguration() {
        return null;
    }

    public PersistenceListener getPersistenceListener(Class businessClass) {
        return null;
    }

    /**
     * The resource is resolved on every call, and calling start again re-reads the file and
     * replaces rootObject. The reader uses the platform default charset and is closed by
     * try-with-resources even when unmarshalling fails; exceptions propagate unchanged.
     */
    public void start() throws Exception {
        final URL medatasUrl = Thread.currentThread().getContextClassLoader().getResource(this.metadatasFile);
        try (final Reader reader = new InputStreamReader(medatasUrl.openStream())) {
            // The unmarshaller is bound to rootClass so the document root maps to that type; the
            // mapping and resolver must be set before unmarshal is called.
            final Unmarshaller unmarshaller = new Unmarshaller(this.rootClass);
            unmarshaller.setMapping(mapping);
            unmarshaller.setEntityResolver(entityResolver);
            this.rootObject = unmarshaller.unmarshal(reader);
        }
    }

    /**
     * Dropping the reference makes load return null until start runs again.
     */
    public void stop() throws Exception {
        this.rootObject = null;
    }

    /**
     * Every entity is reported as not transient.
     */
    public boolean isTransient(PersistentEntity persistentEntity) {
        return false;
    }

    public String getMetadatasFile() {
        return metadatasFile;
    }

    public void setMetadatasFile(String metadatasFile) {
        this.metadatasFile = metadatasFile;
    }

    public Class getRootClass() {
        return rootClass;
    }

    public void setRootClass(Class rootClass) {
        this.rootClass = rootClass;
    }

    /**
     * No XA support. getMaxResults always returns 0, because setMaxResults stores nothing.
     */
    public boolean useXA() {
        return false;
    }

    public int getMaxResults() {
        return 0;
    }

    public Collection find(String query, Map parameters, boolean cacheable, int fromRow) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    public Collection findUsingNamedQuery(String queryName, boolean cacheable, int fromRow) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    public Collection findUsingNamedQuery(String queryName, Map parameters, boolean cacheable, int fromRow) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    public Collection find(String query, boolean cacheable, int fromRow) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    /**
     * Filtering is not supported, so both enabling and disabling throw.
     */
    public void disableFilter(String name) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    public void enableFilter(String name, Map<String, Object> parameters) throws PersistenceException {
        throw new PersistenceException(this.UNSUPPORTED_OPERATION);
    }

    public boolean isStarted() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

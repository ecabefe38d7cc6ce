/*
 * Contract for a persistence session. It attaches, detaches, saves, deletes, loads and refreshes
 * persistent entities. It also runs ad hoc and named queries, manages the underlying connection
 * and transaction, and switches named filters on and off. It exposes the mapping configuration,
 * per-class listeners, a result limit and a start, stop and status lifecycle. Most operations
 * report failures as PersistenceException. start and stop declare a generic Exception, and the
 * remaining methods declare no checked exception.
 */
package fr.quanenix.agriculture.orion.persistence;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.Service;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.Map;

public interface PersistenceService extends Service {

	void attach(PersistentEntity businessObject) throws PersistenceException;

	void clearSyncStatements() throws PersistenceException;

	void delete(PersistentEntity businessObject) throws PersistenceException;

	void disconnect() throws PersistenceException;

	void detach(Collection businessObjects) throws PersistenceException;

	void detach(PersistentEntity businessObject) throws PersistenceException;

	/**
	 * The four overloads combine an optional parameter map with an optional firstElement index.
	 */
	Collection find(String query, boolean build) throws PersistenceException;

	Collection find(String query, boolean build, int firstElement) throws PersistenceException;

	Collection find(String query, Map queryParams, boolean build) throws PersistenceException;

	Collection find(String query, Map queryParams, boolean build, int firstElement) throws PersistenceException;

	Collection findUsingNamedQuery(String queryName, boolean build) throws PersistenceException;

	/**
	 * The named-query overloads follow the same pattern as find, with startIndex in place of
	 * firstElement.
	 */
	Collection findUsingNamedQuery(String queryName, boolean build, int startIndex) throws PersistenceException;

	Collection findUsingNamedQuery(String queryName, Map queryParams, boolean build) throws PersistenceException;

	Collection findUsingNamedQuery(String queryName, Map queryParams, boolean build, int startIndex) throws PersistenceException;

	void flush() throws PersistenceException;
	
	Connection getConnection() throws PersistenceException;

	Transaction getTransaction() throws PersistenceException;

	boolean isManaging(PersistentEntity businessObject) throws PersistenceException;

	Object load(Class clazz, Serializable id) throws PersistenceException;

	void reconnect() throws PersistenceException;

	void refresh(PersistentEntity entity) throws PersistenceException;

	void save(PersistentEntity object) throws PersistenceException;

	void setConnection(Connection con) throws PersistenceException;

	void setMaxResults(int maxResults);

	int getMaxResults();

	MappingConfiguration getMappingConfiguration();

	PersistenceListener getPersistenceListener(Class c);

	public void start() throws Exception;

	public boolean isStarted();

	public void stop() throws Exception;

	public boolean isTransient(PersistentEntity bo);

	/**
	 * Indicate if the persistence service uses XA
	 * @return true if service use XA
	 */
	public boolean useXA();

	/**
	 * Activate a filter
	 * @param filterName
	 * @param filterParams
	 * @throws PersistenceException
	 */
	public void enableFilter(String filterName, Map<String, Object> filterParams) throws PersistenceException;

	/**
	 * Desactivate a filter
	 * @param filterName
	 * @throws PersistenceException
	 */
	public void disableFilter(String filterName) throws PersistenceException;
}

package fr.quanenix.agriculture.orion.factory;

import fr.quanenix.agriculture.orion.Factory;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;

import java.util.List;

/**
 * Factory for persistence services. Listeners registered here are exposed through
 * getPersistenceListeners.
 */
public interface PersistenceServiceFactory extends Factory {

	PersistenceService createPersistenceService();

	/**
	 * Add a persistence listener to the factory.
	 * @param listener listener to add
	 */
	void addPersistenceListener(PersistenceListener listener);

	/**
	 * Retrieve the persistence listeners associated with the factory
	 * @return a list of persistence listeners
	 */
	List<PersistenceListener> getPersistenceListeners();

	void setName(String name);
}

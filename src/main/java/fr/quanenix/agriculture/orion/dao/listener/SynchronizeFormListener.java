package fr.quanenix.agriculture.orion.dao.listener;

import fr.quanenix.agriculture.orion.business.Business;

/**
 * Listener for form synchronization, with the same two hooks as SynchronizeListener; either hook
 * may throw Exception.
 */
public interface SynchronizeFormListener {
	/**
	 * Appelée avant le save.
	 * 
	 * @param business
	 *            le business
	 * @throws Exception
	 *             si erreur
	 */
	void prepareSynchronization(Business business) throws Exception;

	/**
	 * Appelée après le save.
	 * 
	 * @param business
	 *            le business
	 * @throws Exception
	 *             si erreur
	 */
	void terminateSynchronization(Business business) throws Exception;
}

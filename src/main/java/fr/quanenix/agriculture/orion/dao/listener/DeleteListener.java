package fr.quanenix.agriculture.orion.dao.listener;

import fr.quanenix.agriculture.orion.business.Business;

/**
 * Listener de Delete.
 */
public interface DeleteListener {
	/**
	 * Appelée avant le delete.
	 * 
	 * @param business
	 *            le business
	 * @throws Exception
	 *             si erreur
	 */
	void prepareDelete(Business business) throws Exception;

	/**
	 * Appelée après le delete.
	 * 
	 * @param business
	 *            le business
	 * @throws Exception
	 *             si erreur
	 */
	void terminateDelete(Business business) throws Exception;
}

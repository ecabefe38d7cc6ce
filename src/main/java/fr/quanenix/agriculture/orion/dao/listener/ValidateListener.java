package fr.quanenix.agriculture.orion.dao.listener;

import fr.quanenix.agriculture.orion.business.Business;

/**
 * Listener de validate.
 */
public interface ValidateListener {
	/**
	 * Appelée avant la validation.
	 * 
	 * @param business
	 *            le business
	 * @throws Exception
	 *             si erreur
	 */
	void preValidate(Business business) throws Exception;
}

package fr.quanenix.agriculture.orion.dao.listener;

import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.datatransfer.BusinessTransfer;

/**
 * Listener de Copy.
 */
public interface CopyListener {
	/**
	 * Appelée avant le copy.
	 * 
	 * @param businessTransfer
	 *            le business
	 * @param context
	 *            le context
	 * @throws Exception
	 *             si erreur
	 */
	void prepareCopy(BusinessTransfer businessTransfer, BusinessContext context) throws Exception;

	/**
	 * Appelée après le copy.
	 * 
	 * @param businessTransfer
	 *            le business
	 * @param context
	 *            le context
	 * @throws Exception
	 *             si erreur
	 */
	void terminateCopy(BusinessTransfer businessTransfer, BusinessContext context) throws Exception;
}

package fr.quanenix.agriculture.orion.dao.listener;

import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.datatransfer.BusinessTransfer;

/**
 * Listener de paste.
 */
public interface PasteListener {
	/**
	 * Appelée avant le paste.
	 * 
	 * @param businessTransfer
	 *            le business
	 * @param context
	 *            le context
	 * @throws Exception
	 *             si erreur
	 */
	void preparePaste(BusinessTransfer businessTransfer, BusinessContext context) throws Exception;

	/**
	 * Appelée après le paste.
	 * 
	 * @param businessTransfer
	 *            le business
	 * @param context
	 *            le context
	 * @throws Exception
	 *             si erreur
	 */
	void terminatePaste(BusinessTransfer businessTransfer, BusinessContext context) throws Exception;
}

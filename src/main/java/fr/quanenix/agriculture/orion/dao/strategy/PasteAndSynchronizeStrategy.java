/*
 * Declares a DAO strategy that pastes and synchronizes a collection of items within a business
 * context and accepts paste listeners.
 */
package fr.quanenix.agriculture.orion.dao.strategy;

import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.dao.DAOStrategy;
import fr.quanenix.agriculture.orion.dao.listener.PasteListener;

import java.util.Collection;

public interface PasteAndSynchronizeStrategy extends DAOStrategy
{	
	/**
	 * Takes a raw collection, so the compiler does not check element types.
	 */
	public void pasteAndSynchronize(BusinessContext businessContext, Collection datas) throws Exception;
	
	public void addPasteListener(PasteListener listener);

}

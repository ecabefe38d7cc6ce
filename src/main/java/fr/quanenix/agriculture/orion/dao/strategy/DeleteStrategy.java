/*
 * Declares a DAO strategy that deletes a collection of items within a business context and accepts
 * delete listeners.
 */
package fr.quanenix.agriculture.orion.dao.strategy;

import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.dao.DAOStrategy;
import fr.quanenix.agriculture.orion.dao.listener.DeleteListener;

import java.util.Collection;

public interface DeleteStrategy extends DAOStrategy
{	
	/**
	 * Returns nothing, and any failure is thrown as a checked Exception.
	 */
	public void delete(BusinessContext businessContext, Collection datas) throws Exception;
	
	public void addDeleteListener(DeleteListener listener);

}

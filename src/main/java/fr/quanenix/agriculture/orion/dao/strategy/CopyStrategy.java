/*
 * Declares a DAO strategy that copies a subset of items within a business context and lets copy
 * listeners register.
 */
package fr.quanenix.agriculture.orion.dao.strategy;

import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.dao.DAOStrategy;
import fr.quanenix.agriculture.orion.dao.listener.CopyListener;

import java.util.Collection;

public interface CopyStrategy extends DAOStrategy
{	
	/**
	 * Returns the copies as a raw collection, so the compiler does not check element types.
	 */
	public Collection copy(BusinessContext businessContext, Collection subset) throws Exception;
	
	public void addCopyListener(CopyListener listener);

}

/*
 * Declares a DAO strategy that synchronizes a collection of items within a business context and
 * accepts synchronize listeners.
 */
package fr.quanenix.agriculture.orion.dao.strategy;

import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.dao.DAOStrategy;
import fr.quanenix.agriculture.orion.dao.listener.SynchronizeListener;

import java.util.Collection;

public interface SynchronizeStrategy extends DAOStrategy
{	
	/**
	 * Any failure propagates as a checked Exception.
	 */
	public void synchonize(BusinessContext businessContext, Collection datas) throws Exception;
	
	public void addSynchronizeListener(SynchronizeListener listener);

}

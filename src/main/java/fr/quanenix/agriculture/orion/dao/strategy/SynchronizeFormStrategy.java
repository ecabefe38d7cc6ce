/*
 * Declares a DAO strategy that synchronizes a single Business object, rather than a collection,
 * within a business context.
 */
package fr.quanenix.agriculture.orion.dao.strategy;

import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.dao.DAOStrategy;
import fr.quanenix.agriculture.orion.dao.listener.SynchronizeFormListener;

public interface SynchronizeFormStrategy extends DAOStrategy
{	
	public void synchonizeForm(BusinessContext businessContext, Business datas) throws Exception;
	/**
	 * Registers SynchronizeFormListener instances with this strategy.
	 */
	public void addSynchronizeFormListener(SynchronizeFormListener listener);

}

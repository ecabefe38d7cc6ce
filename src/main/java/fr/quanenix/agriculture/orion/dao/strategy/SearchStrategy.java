/*
 * Declares a DAO strategy that returns a collection of results for a business search context.
 */
package fr.quanenix.agriculture.orion.dao.strategy;

import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.dao.DAOStrategy;

import java.util.Collection;

public interface SearchStrategy extends DAOStrategy
{	
	public Collection search(BusinessSearchContext businessContext) throws Exception;
}

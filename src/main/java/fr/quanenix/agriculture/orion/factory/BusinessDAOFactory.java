package fr.quanenix.agriculture.orion.factory;

import fr.quanenix.agriculture.orion.Factory;
import fr.quanenix.agriculture.orion.dao.BusinessDAO;

/**
 * Factory for business DAOs
 * 
 *
 */
public interface BusinessDAOFactory extends Factory {
	/**
	 * 
	 * @param objectClassname
     * @return a DAO for the object
	 * @throws Exception
	 */
    BusinessDAO createBusinessDAO(final String objectClassname) throws Exception;
}

package fr.quanenix.agriculture.orion.factory;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Factory;

/**
 * Factory for {@link Action}
 * 
 *
 */
@Deprecated
public interface ActionFactory extends Factory {
	/**
	 * 
	 * @param actionClass
	 * @return the action instance
	 * @throws Exception
	 */
    Action createAction(final Class actionClass) throws Exception;
}

package fr.quanenix.agriculture.orion.factory;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.Factory;
import fr.quanenix.agriculture.orion.context.ApplicationSession;

/**
 * Factory for {@link Controller}
 * 
 *
 */
public interface ControllerFactory extends Factory {
	/**
	 * 
	 * @param applicationSession
	 * @param controllerClass
     * @return the controller instance
	 */
    Controller createController(final ApplicationSession applicationSession, final Class controllerClass);
}

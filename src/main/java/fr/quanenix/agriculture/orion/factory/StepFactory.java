package fr.quanenix.agriculture.orion.factory;

import fr.quanenix.agriculture.orion.Factory;
import fr.quanenix.agriculture.orion.navigation.Step;

/**
 * Factory for {@link Step}
 * 
 *
 */
public interface StepFactory extends Factory {
	/**
	 * 
     * @return the step instance
	 */
    Step createStep();
}

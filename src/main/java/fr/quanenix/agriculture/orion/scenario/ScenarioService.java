package fr.quanenix.agriculture.orion.scenario;

import fr.quanenix.agriculture.orion.preference.PreferenceableService;

import java.util.Collection;
import java.util.List;

/**
 * Interface for the service which manages the scenarios
 */
public interface ScenarioService extends PreferenceableService {

	/**
	 * Gets the default scenario by controller ID for the current user.
	 * 
	 * @param controllerId
	 * @return the current user default scenario for the controller ID
	 * @throws Exception
	 */
	Scenario getCurrentUserDefaultScenarioForControllerId(
			String controllerId) throws Exception;

	/**
	 * Deletes the current user default scenario for the controller id
	 * 
	 * @param defaultQueryScenario
	 * @param controllerId
	 * @throws Exception
	 */
	void deleteCurrentUserDefaultScenarioForControllerId(
			Scenario defaultQueryScenario, String controllerId)
			throws Exception;

	/**
	 * Sets the current user default scenario for the controller id
	 * 
	 * @param controllerId
	 * @param scenario
	 * @throws Exception
	 */
	void setCurrentUserDefaultScenarioForControllerId(
			String controllerId, Scenario scenario) throws Exception;

	/**
	 * Sets the name of the current scenario and the list of scenario items
	 * 
	 * @param scenarioName
	 * @param controllerId
	 * @param listScenarioItems
	 * @return the saved scenario
	 * @throws Exception
	 */
	Scenario saveScenario(String scenarioName,
			String controllerId, List<ScenarioItem> listScenarioItems)
			throws Exception;

	/**
	 * Duplicates the current scenario.
	 * 
	 * @param scenarioName
	 * @param controllerId
	 * @param listScenarioItems
	 * @return the duplicated scenario
	 * @throws Exception
	 */
	Scenario duplicateScenario(String scenarioName,
			String controllerId, List<ScenarioItem> listScenarioItems)
			throws Exception;

	/**
	 * Returns the list of custom scenarios for the current user
	 * 
	 * @param controllerId
	 * @return a list of scenarios
	 * @throws Exception
	 */
	Collection<Scenario> getCurrentUserScenariosForControllerId(
			String controllerId) throws Exception;

	/**
	 * Returns the scenario corresponding to a scenario name
	 * 
	 * @param scenarioName
	 * @param controllerId
	 * @return the scenario (Scenario)
	 * @throws Exception
	 */
	Scenario getCurrentUserScenarioByNameAndControllerId(
			String scenarioName, String controllerId) throws Exception;

	/**
	 * Gets visibility scenario for the communities of the current user.
	 * 
	 * @param controllerId
	 * @return the current user visible scenarios for the controller ID
	 * @throws Exception
	 */
	Collection<Scenario> getCurrentUserVisibleScenariosForControllerId(
			String controllerId) throws Exception;

	/**
	 * Returns visibility for communities of the current user.
	 * 
	 * @param scenario
	 * @return list of ScenarioVisibilityForCommunity
	 */
	List<ScenarioVisibilityForCommunity> getCurrentUserCommunitiesVisibilityForScenario(
			Scenario scenario) throws Exception;

	/**
	 * Changes the current scenario visibility for the current user.
	 * 
	 * @param scenario
	 * @throws Exception
	 */
	void setHiddenOrVisibleScenarioForCurrentUser(
			Scenario scenario) throws Exception;

	/**
	 * Refreshes the given scenario.
	 * 
	 * @param scenario
	 * @throws Exception
	 */
	void refreshScenario(Scenario scenario) throws Exception;

	/**
	 * Takes a list of the element type returned by getCurrentUserCommunitiesVisibilityForScenario,
	 * along with the scenario it concerns.
	 */
	void saveCommunitiesIntoScenario(Scenario scenario,
			List<ScenarioVisibilityForCommunity> communitiesVisibility) throws Exception;

}

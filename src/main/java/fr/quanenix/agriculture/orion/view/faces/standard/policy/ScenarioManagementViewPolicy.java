package fr.quanenix.agriculture.orion.view.faces.standard.policy;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.scenario.Scenario;

/**
 * Strategie de visibilite d'un scénario
 * 
 */
public class ScenarioManagementViewPolicy {

	/**
	 * Retourne vrai si le scenario est un scenario dont l'utilisateur courant
	 * fait partie des membres
	 * 
	 * @param scenario
	 *            Scenario
	 * @return Vrai si le scenario est un scenario dont l'utilisateur courant
	 *         fait partie des membres
	 */
	public Boolean isCurrentUsersDefaultScenario(final Scenario scenario) {
		final ApplicationSession applicationSession = Context
				.getCurrentContext().getApplicationSession();
		// The session owner must be a Member, or the cast throws. The membership test relies on
		// Member's equals.
		final Member currentUser = (Member) applicationSession.getOwner();

		// The result is boxed from contains, so it is never null.
		return scenario.getDefaultScenarioMembers().contains(currentUser);
	}

	/**
	 * Retourne vrai si le scenario est cache par l'utilisateur courant
	 * 
	 * @param scenario
	 *            Scenario
	 * @return Vrai si le scenario est cache par l'utilisateur courant
	 */
	public Boolean isScenarioHiddenForCurrentUser(final Scenario scenario) {
		final ApplicationSession applicationSession = Context
				.getCurrentContext().getApplicationSession();
		// The session owner must be a Member, or the cast throws ClassCastException.
		final Member currentUser = (Member) applicationSession.getOwner();

		return scenario.getHiddenForMembers().contains(currentUser);
	}

}

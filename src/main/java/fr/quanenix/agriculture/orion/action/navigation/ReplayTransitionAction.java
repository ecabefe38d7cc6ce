package fr.quanenix.agriculture.orion.action.navigation;

import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.navigation.Step;
import fr.quanenix.agriculture.orion.navigation.Transition;

import java.util.Collection;

/**
 * Cette action est destinée à être utilisée par un contrôleur de l'historique
 * de navigation. L'étape sélectionnée dans ce contrôleur sera "rejouée" par l'action. 
 */
public class ReplayTransitionAction extends NavigationAction {
	
	/**
	 * Récupère l'étape sélectionnée par le contrôleur parent 
	 * et la rejoue via le gestionnaire de flux de navigation.
	 */
	@Override
	public Object execute() throws Exception {
		ApplicationSession applicationSession = getController().getApplicationSession();
		Object outcome = null;
		Collection selection = getController().getSelection();
		// With an empty selection nothing is replayed and null is returned. Otherwise only the
		// first selected element is used, and it must be a Transition or the cast fails.
		if (! selection.isEmpty()) {
			Transition transition = (Transition) selection.iterator().next();
			outcome = applicationSession.getNavigationFlowManager().replayTransition(transition);
		}
		return outcome;
	}
	
	/**
	 * Replaying records no new step in the history it replays from.
	 */
	@Override
	public boolean createsTransition() {
		return false;
	}
	
	/**
	 * Retourne le libellé court de l'étape sélectionnée.
	 */
	@Override
	public String getTooltip() {
		Collection selection = getController().getSelection();
		if (! selection.isEmpty()) {
			Transition transition = (Transition) selection.iterator().next();
			Step step = transition.getStep();
			// A transition without a step shows a fixed label instead of failing.
			if (step == null) {
				return "Inconnu";
			} else {
				return step.getShortLabel();
			}
		} else {
			return super.getTooltip();
		}
	}
}

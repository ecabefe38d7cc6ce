package fr.quanenix.agriculture.orion.action.scenario;

import fr.quanenix.agriculture.orion.action.business.SaveAction;

/**
 * Action permettant de sauvegarder la visibilité d'un scénario par communauté.
 **/
public class SaveScenarioVisibilityForCommunitiesAction extends SaveAction {
}

/*
 * Inherits SaveAction's behaviour as is, adding no logic of its own.
 */
package fr.quanenix.agriculture.orion.action.preference.query;

import fr.quanenix.agriculture.orion.action.business.SaveAction;

public class SaveQueryPreferenceVisibilityForCommunitiesAction extends SaveAction {
	// Do nothing
}

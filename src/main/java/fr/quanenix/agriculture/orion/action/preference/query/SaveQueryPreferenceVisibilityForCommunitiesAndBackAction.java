/*
 * Inherits save-and-close behaviour from SaveAndCloseAction without adding or overriding anything.
 */
package fr.quanenix.agriculture.orion.action.preference.query;

import fr.quanenix.agriculture.orion.action.business.SaveAndCloseAction;

public class SaveQueryPreferenceVisibilityForCommunitiesAndBackAction extends SaveAndCloseAction {
}

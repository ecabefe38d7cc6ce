package fr.quanenix.agriculture.orion.view.policy;

import java.util.HashMap;

/**
 * Le bean "Menus" (de session) : pour chaque menu, désigné par le nom de son contrôleur, l'identifiant client
 * de l'item sélectionné ("" si aucun). Accessible aussi en EL : <code>#{Menus['menuCtrl']}</code>.
 */
public class MenusViewPolicy extends HashMap<String, String> {

	/**
	 * Kept fixed because the map lives in the session and may be serialized.
	 */
	private static final long serialVersionUID = 1L;
}

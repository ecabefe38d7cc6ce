/*
 * Stores the first selected object in the session map under a fixed key, then runs the inherited
 * back navigation.
 */
package fr.quanenix.agriculture.orion.action.preference;

import fr.quanenix.agriculture.orion.action.navigation.BackAction;

import java.util.Collection;
import java.util.Map;

public class BackToModifyPreferenceAction extends BackAction {

  @Override
  public Object execute() throws Exception {
    // keep the selected preference in the session map before going back
    Collection selection = getController().getSelection();
    // Assumes a non-empty selection, since an empty one makes next() throw before any navigation.
    Object preference = selection.iterator().next();
    Map sessionMap = getController().getApplicationSession().getMap();
    if (sessionMap != null) {
      sessionMap.put("preferenceToModifyMap", preference);
    }
    return super.execute();
  }

}

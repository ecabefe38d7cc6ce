/*
 * Stores the first selected query preference in the application session map under a fixed key,
 * then hands control to the inherited back navigation.
 */
package fr.quanenix.agriculture.orion.action.preference.query;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.action.navigation.BackAction;
import fr.quanenix.agriculture.orion.preference.QueryPreference;

import java.util.Collection;
import java.util.Map;

@Deprecated
public class ModifyQueryPreferenceAction extends BackAction {
	public static final String KEY__QUERY_PREF_TO_APPLY = "fr.quanenix.agriculture.orion.action.preference.query.ModifyQueryPreferenceAction.KEY__QUERY_PREF_TO_APPLY";

	@Override
	@Transactional
	public Object execute() throws Exception {
		Collection selection = getController().getSelection();
		// Only the first selected element is used, and an empty selection makes next() throw
		// NoSuchElementException.
		QueryPreference selectedQueryPref = (QueryPreference) selection.iterator().next();
		Map map = getController().getApplicationSession().getMap();
		// With no session map the preference is simply not stored, but the back navigation still
		// runs.
		if (map != null) {
			map.put(KEY__QUERY_PREF_TO_APPLY, selectedQueryPref);
		}
		return super.execute();
	}
}

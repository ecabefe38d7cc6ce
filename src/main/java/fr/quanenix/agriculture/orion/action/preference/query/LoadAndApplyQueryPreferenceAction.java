/*
 * Reuses the generic load-and-apply preference action unchanged under a query-specific name.
 */
package fr.quanenix.agriculture.orion.action.preference.query;

import fr.quanenix.agriculture.orion.action.preference.LoadAndApplyPreferenceAction;

@Deprecated
public class LoadAndApplyQueryPreferenceAction extends LoadAndApplyPreferenceAction {}

/*
 * Collects the string constants shared by the view layer: an id prefix, expression paths into the
 * form, query, scenario and list models, and attribute and map key names.
 */
package fr.quanenix.agriculture.orion.view;

/**
 * Constants used by the view part of Orion.
 * 
 */
public class Constants {

	/** The prefix use to generate id for components. */
	public static final String JSF_DEFAULT_ID_PREFIX = "_id";

	@Deprecated
	public static final String ORION_DEFAULT_COMPONENT_ID_PREFIX = "oid";

	@Deprecated
	public static final String DEFAULT_ITERATOR_VAR = "rIt";

	/**
	 * Each model value path has a matching preference path under the same root name, for example
	 * "scenarioModel" and "scenarioModel.preferenceObject".
	 */
	public static final String FORM_MODEL_VALUE_PATH = "formModel.object";

	public static final String QUERY_FORM_MODEL_VALUE_PATH = "queryFormModel.criteriaObject";

	public static final String QUERY_FORM_MODEL_PREF_PATH = "queryFormModel.queryPreferenceModelObject";

	public static final String SCENARIO_MODEL_VALUE_PATH = "scenarioModel";

	public static final String SCENARIO_MODEL_PREF_PATH = "scenarioModel.preferenceObject";

	public static final String LIST_MODEL_VALUE_PATH = "listModel";

	public static final String VIEW_PATH = "view";

	public static final String COMPONENT_BINDING_NAME = "binding";

	public static final String COMPONENT_VALUE_NAME = "value";

	public static final String COMPONENT_PREF_NAME = "preference";

	public static final String PREF_MODIFY_MAP_KEY = "preferenceToModifyMap";

	/**
	 * Private, so no instance is ever created and the class only serves its static members.
	 */
	private Constants() {
	}

}

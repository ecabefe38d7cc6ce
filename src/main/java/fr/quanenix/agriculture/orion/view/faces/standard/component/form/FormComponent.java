package fr.quanenix.agriculture.orion.view.faces.standard.component.form;

import fr.quanenix.agriculture.orion.controller.form.FormController;
import fr.quanenix.agriculture.orion.rule.RuleGroupHolder;
import fr.quanenix.agriculture.orion.rule.RuleNameHolder;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.faces.standard.component.model.ModelComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * This component is the implementation of the business model of Orion Framework.
 * It provides default implementation of generic method to compute with a form.
 * 
 */
@FacesComponent("orion.component.Form")
public class FormComponent extends ModelComponent implements RuleGroupHolder, RuleNameHolder {

	/**
	 * State holder keys attributes
	 */
	protected enum PropertyKeys {
		/**
		 * These constant names are the keys under which the state helper saves each attribute, so
		 * renaming one changes the saved key.
		 */
		var, value, rulesNames, rulesGroups
	}

	/**
	 * Component name role
	 */
	public static final String ROLE = "form";
	
	/**
	 * Variable key for binding this component into the view.
	 */
	protected static final String FORM_COMPONENT_REF_IN_VIEW =
			"formComponent";

	/**
	 * The literal var get its value from the state holder.
	 * 
	 * @return this string
	 */
	public String getVar() {
		return (String) getStateHelper().eval(PropertyKeys.var);
	}

	/**
	 * Set the var
	 * 
	 * @param var
	 *            the variable
	 */
	public void setVar(String var) {
		getStateHelper().put(PropertyKeys.var, var);
	}

	/**
	 * @return value
	 */
	protected final Object getValue() {
		return getStateHelper().eval(PropertyKeys.value);
	}

	/**
	 * @param value
	 *            the value
	 */
	protected final void setValue(Object value) {
		getStateHelper().put(PropertyKeys.value, value);
	}

	// MODEL COMPONENT IMPL #################################
	/**
	 * Initialize the {@link FormComponent} on the {@link FormController}.
	 * <ul>
	 * <li>The exit-without-save behaviour is set.</li>
	 * <li>The {@link javax.faces.component.UIComponent UIComponent reference}
	 * expression is applied.</li>
	 * <li>The value expression is applied.</li>
	 * </ul>
	 */
	@Override
	protected void prepareControllerInitialization() {
		// The cast assumes the controller bean is a FormController; any other type fails here with
		// a ClassCastException.
		FormController formController = (FormController) getControllerInstance();
		Boolean exitWithoutSave = getExitWithoutSave();
		// A null value means the attribute was not given, and the controller keeps its own
		// exit-without-save setting.
		if (exitWithoutSave != null) {
			formController.setExitWithoutSave(exitWithoutSave);
		}
		bindComponentToControllerView();
		bindValueToControllerModel();
	}

	/**
	 * Create a {@link UIComponent UIComponent reference} in the associated
	 * controller view.
	 */
	protected void bindComponentToControllerView() {
		// The expression ends in the controller's view.formComponent property, so the controller
		// can reach this form through its view.
		BindingExpressionBuffer bindingExpressionBuffer = //
			new BindingExpressionBuffer();
		bindingExpressionBuffer.addElement(this.getControllerRef());
		bindingExpressionBuffer.addElement("view");
		bindingExpressionBuffer.addElement(FORM_COMPONENT_REF_IN_VIEW);
		FacesContext facesContext = getFacesContext();
		ELContext elContext = facesContext.getELContext();
		ExpressionFactory expressionFactory = facesContext.getApplication()
				.getExpressionFactory();
		ValueExpression valueExpression = expressionFactory
				.createValueExpression(elContext, //
						bindingExpressionBuffer.getExpression(),//
						UIComponent.class);
		// This writes the component into the controller view at once; registering the expression
		// as "binding" afterwards keeps the same link on the component.
		valueExpression.setValue(elContext, this);
		this.setValueExpression("binding", valueExpression);
	}

	/**
	 * Create the reference to the form bean model for the current component.
	 */
	protected void bindValueToControllerModel() {
		// The value expression points at the controller's formModel.object, so the form value is
		// always read from the controller model.
		BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
		bindingExpressionBuffer.addElement(this.getControllerRef());
		bindingExpressionBuffer.addElement("formModel.object");

		FacesContext facesContext = getFacesContext();
		ELContext elContext = facesContext.getELContext();

		ExpressionFactory expressionFactory = facesContext.getApplication()
				.getExpressionFactory();
		ValueExpression valueExpression = expressionFactory
				.createValueExpression(elContext, //
						bindingExpressionBuffer.getExpression(), //
						Object.class);
		// No local value is ever put for value, so the state helper's eval in getValue falls back
		// to this expression and reads the model each time.
		this.setValueExpression("value", valueExpression);
	}

	// COMPONENT IMPL ######################################

	@Override
	public void prepareEncode(FacesContext facesContext) {
		super.prepareEncode(facesContext);
		putCurrentValueInContextUnderVarKey(facesContext);
	}

	/**
	 * Children read the form value through the var key in the view map; without a var or a view
	 * root nothing is published.
	 */
	protected void putCurrentValueInContextUnderVarKey(FacesContext facesContext) {
		// If the var is not set, do not publish the value.
		String var = getVar();
		if (var != null && facesContext.getViewRoot() != null) {
			// Publish the current value in the viewRoot.viewMap
			// under the var key, so that the children
			// components can use it.
			Map viewMap = facesContext.getViewRoot().getViewMap(true);
			viewMap.put(var, this.getValue());
		}
	}

	/**
	 * @see javax.faces.component.UIComponentBase#setValueExpression(java.lang.String,
	 *      javax.el.ValueExpression)
	 */
	@Override
	public void setValueExpression(String name, ValueExpression binding) {
		// var must stay a literal because it names the view-map key; any EL binding for it is
		// refused with IllegalArgumentException.
		if ("var".equals(name)) {
			throw new IllegalArgumentException();
		}
		super.setValueExpression(name, binding);
	}

	@Override
	protected void initialize() {
		super.initialize();
		// Both rule maps are reset to fresh empty maps, so registrations made before
		// initialization are dropped.
		setRulesNames(new HashMap<String, List<String>>());
		setRulesGroups(new HashMap<String, List<String>>());
		// Runs after super.initialize; a form without a var fails here, and the message names its
		// client id.
		checkVar();
	}

	protected void checkVar() {
		if (getVar() == null) {
			throw new IllegalStateException(String.format(
					"Var attribute must be set on form %s", this.getClientId()));
		}
	}

	// RULE HOLDER IMPL ################################################
	/*
	 * (non-Javadoc)
	 * @see fr.quanenix.agriculture.orion.rule.RuleGroupHolder#
	 * addRuleGroup(java.lang.String, java.lang.String)
	 */
	@Override
	public void addRuleGroup(String id, String group) {
		// Registering the same group twice for one id is ignored, and the list keeps insertion
		// order; the stored map is changed in place.
		Map<String, List<String>> ruleGroupMap = getRulesGroups();
		List<String> rulesGroupsList = ruleGroupMap.get(id);
		if (rulesGroupsList == null) {
			rulesGroupsList = new ArrayList<String>();
			ruleGroupMap.put(id, rulesGroupsList);
		}
		if (!rulesGroupsList.contains(group)) {
			rulesGroupsList.add(group);
		}
	}

	/**
	 * An unknown id yields an empty iterator, never null; for a known id the iterator runs over
	 * the stored list itself.
	 */
	public Iterator<String> getRuleGroupsIterator(String id) {
		Map<String, List<String>> ruleGroupMap = getRulesGroups();
		List<String> rulesGroupsList = ruleGroupMap.get(id);
		if (rulesGroupsList == null) {
			return Collections.EMPTY_LIST.iterator();
		}
		return rulesGroupsList.iterator();
	}

	@Override
	public void addNamedRule(String id, String name) {
		Map<String, List<String>> rulesNamesMap = getRulesNames();
		List<String> rulesNamesList = rulesNamesMap.get(id);
		if (rulesNamesList == null) {
			rulesNamesList = new ArrayList<String>();
			rulesNamesMap.put(id, rulesNamesList);
		}
		if (!rulesNamesList.contains(name)) {
			rulesNamesList.add(name);
		}
	}

	public Iterator<String> getNamedRuleIterator(String id) {
		Map<String, List<String>> rulesNamesMap = getRulesNames();
		List<String> rulesNamesList = rulesNamesMap.get(id);
		if (rulesNamesList == null) {
			return Collections.EMPTY_LIST.iterator();
		}
		return rulesNamesList.iterator();
	}

	// PROPERTY GETTER/SETTER ###########################################
	/**
	 * Get the map which contains the rules names associated to their
	 * corresponding defined rules in {@link javax.faces.component.UIInput
	 * UIInput} elements.
	 * 
	 * @return the map which stores the mapping between ids of components and
	 *         their associated rule names in {@link javax.faces.component.UIInput
	 *         UIInput} elements
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, List<String>> getRulesNames() {
		// The default map is returned without being stored, so entries added to it are lost;
		// initialize must have put a real map first.
		return (Map<String, List<String>>) getStateHelper().eval(
				PropertyKeys.rulesNames, new HashMap<String, List<String>>());
	}

	/**
	 * Set the map which contains the rules names associated to their
	 * corresponding defined rules in {@link javax.faces.component.UIInput
	 * UIInput} elements.
	 * 
	 * @param rulesNames
	 *            the map which stores the mapping between ids of components and
	 *            their associated rule names in {@link javax.faces.component.UIInput
	 *            UIInput} elements
	 */
	public void setRulesNames(Map<String, List<String>> rulesNames) {
		getStateHelper().put(PropertyKeys.rulesNames, rulesNames);
	}

	/**
	 * Get the map which contains the rules groups associated to their
	 * corresponding defined rules in {@link javax.faces.component.UIInput
	 * UIInput} elements.
	 * 
	 * @return the map which stores the mapping between ids of components and
	 *         their associated rule groups in
	 *         {@link javax.faces.component.UIInput UIInput} elements
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, List<String>> getRulesGroups() {
		return (Map<String, List<String>>) getStateHelper().eval(
				PropertyKeys.rulesGroups, new HashMap<String, List<String>>());
	}

	/**
	 * Set the map which contains the rules groups associated to their
	 * corresponding defined rules in {@link javax.faces.component.UIInput
	 * UIInput} elements.
	 * 
	 * @param ruleGroups
	 *            the map which stores the mapping between ids of components and
	 *            their associated rule groups in
	 *            {@link javax.faces.component.UIInput UIInput} elements
	 */
	public void setRulesGroups(Map<String, List<String>> ruleGroups) {
		getStateHelper().put(PropertyKeys.rulesGroups, ruleGroups);
	}

	// RULES HOLDER TRACKING CHANGES ##################################
	public void addRuleGroup(String group) {
		// The single-argument forms always throw; rules must be registered with a component id.
		throw new UnsupportedOperationException(
				"This method has been deprecated.");
	}

	public void addNamedRule(String name) {
		throw new UnsupportedOperationException(
				"This method has been deprecated.");
	}
	
	public String getRole() {
		return ROLE;
	}
}

package fr.quanenix.agriculture.orion.view.faces.standard.component.query.order;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.view.faces.core.FamilyConfigurator;

import java.io.IOException;

import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent("orion.component.SelectOrder")
public class SelectOrderComponent extends HtmlSelectOneMenu implements OrderChoiceFragment {

	private static final Logger LOGGER = LoggerFactory.getLogger(SelectOrderComponent.class);

	protected enum PropertyKeys {
		defaultValue, size, styleClass, defaultValueInitialized
	}

	@Inject
	private FamilyConfigurator familyConfigurator;

	public static final String ORION_COMPONENT_FAMILY = "orion";

	public String getFamily() {
		return ORION_COMPONENT_FAMILY;
	}

	/**
	 * Construction du composant employé pour le choix de la propriété
	 * d'ordonnancement
	 */
	public SelectOrderComponent() {
		super();
		this.applyDefaultAttributesValues();
	}

	/**
	 * Ce composant est considéré comme un composant à valeur initialisée par une
	 * valeur par défaut qui doit être appliquée qu'une seule fois
	 */
	@Override
	public Boolean isDefaultValueAppliedOnce() {
		// The once-only rule is tracked through defaultValueInitialized, which is kept in the
		// StateHelper and so saved with the view.
		return true;
	}

	/**
	 * On récupère la valeur par défaut du composant à appliquer sur le composant
	 */
	@Override
	public void resetDefaultValue() {
		Object defaultValue = getDefaultValue();
		this.applyValueToComponent(defaultValue);
	}

	/**
	 * Applique une valeur sur le bon attribut Value du composant en fonction de
	 * si c'est une valeur litérale ou alors une expression de liage
	 * 
	 * @param value
	 */
	protected void applyValueToComponent(Object value) {
		ValueExpression valueExpression = getValueExpression("value");
		// A bound value is written through its expression. Otherwise the local value is set
		// instead, not both.
		if (valueExpression != null) {
			valueExpression.setValue(getFacesContext().getELContext(), value);
		} else {
			this.setValue(value);
		}
		// The submitted value is set too, because the renderer shows it ahead of the local value;
		// a stale submission would otherwise hide the change.
		this.setSubmittedValue(value);
	}

	@Override
	public String getOrderPropertyName() {
		/* On récupère la bonne valeur en fonction du type de l'attribut */
		ValueExpression valueExpression = getValueExpression("value");
		Object propertyName;
		if (valueExpression != null) {
			propertyName = valueExpression.getValue(getFacesContext().getELContext());
		} else {
			propertyName = this.getValue();
		}

		/* Gestion des valeurs nulles */
		if (propertyName != null && !(propertyName instanceof String)) {
			throw new IllegalStateException("SelectOrderComponent contain non String Value");
		}

		return (String) propertyName;
	}

	@Override
	public void setOrderPropertyValue(String property) {
		this.applyValueToComponent(property);
		// Marking the default as initialized stops the next encodeBegin from overwriting this
		// explicit value with the default.
		if (getDefaultValueInitialized() == null || !getDefaultValueInitialized()) {
			this.setDefaultValueInitialized(true);
		}
	}

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		// The default is applied on the first encode only. Later encodes keep whatever value was
		// chosen or submitted.
		if (getDefaultValueInitialized() == null || !getDefaultValueInitialized()) {
			this.resetDefaultValue();
			this.setDefaultValueInitialized(true);
		}
		super.encodeBegin(context);
	}

	/**
	 * On prépare l'attribut "class" de manière à assurer que la taille du composant
	 * soit correctement appliquée
	 */
	protected void prepareStyleAttribute() {
		// A missing class is treated as empty. For example, with size 4 and class "form" the
		// result is "form span4", and a null class gives " span4".
		String styleClass = this.getStyleClass();
		if (styleClass == null) {
			styleClass = "";
		}
		String sizeStyle = this.getSizeStyle();
		// getSizeStyle returns "spannull" when size is unset, so the null check keeps it out. The
		// contains test stops the class being appended again on repeated calls.
		if (this.getSize() != null && !styleClass.contains(sizeStyle)) {
			styleClass += " " + sizeStyle;
			this.setStyleClass(styleClass);
		}
	}

	@Override
	public String getDefaultValue() {
		return (String) getStateHelper().eval(PropertyKeys.defaultValue);
	}

	public void setDefaultValue(String defaultValue) {
		getStateHelper().put(PropertyKeys.defaultValue, defaultValue);
	}

	public Boolean getDefaultValueInitialized() {
		return (Boolean) getStateHelper().eval(PropertyKeys.defaultValueInitialized);
	}

	public void setDefaultValueInitialized(Boolean defaultValueInit) {
		getStateHelper().put(PropertyKeys.defaultValueInitialized, defaultValueInit);
	}

	@Override
	public Boolean isDefaultValueInitialized() {
		return this.getDefaultValueInitialized();
	}

	public Integer getSize() {
		return (Integer) getStateHelper().eval(PropertyKeys.size);
	}

	public void setSize(Integer size) {
		getStateHelper().put(PropertyKeys.size, size);
	}

	public String getSizeStyle() {
		return "span" + this.getSize();
	}

	public String getStyleClass() {
		return (String) getStateHelper().eval(PropertyKeys.styleClass);
	}

	public void setStyleClass(String styleClass) {
		getStateHelper().put(PropertyKeys.styleClass, styleClass);
	}

	/**
	 * On applique les configurations par défaut depuis le qualifiant par défaut de
	 * la famille de composant
	 */
	private void applyDefaultAttributesValues() {
		LOGGER.debug("Apply default attributes for component {}", getId());
		// A missing configurator is only logged, so construction never fails here, but no family
		// defaults are applied.
		if (familyConfigurator == null) {
			LOGGER.error("FamilyConfigurator not injected for this component : {}", getId());
		} else {
			familyConfigurator.applyDefaults(getFacesContext(), this);
		}
	}

}

package fr.quanenix.agriculture.orion.view.faces.standard.component.query.order;

import fr.quanenix.agriculture.orion.i18n.Messages;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItem;
import javax.faces.component.UISelectItems;
import javax.faces.component.html.HtmlSelectOneRadio;
import javax.faces.context.FacesContext;
import javax.faces.convert.BooleanConverter;
import javax.faces.convert.Converter;
import javax.faces.model.SelectItem;

@FacesComponent("orion.component.SelectOrderType")
public class SelectOrderTypeComponent extends HtmlSelectOneRadio implements OrderTypeFragment {

	/**
	 * Enum pour regrouper les informations concernant les deux possibilité pour un
	 * radio bouton
	 */
	public enum OrderType {
		/**
		 * The Boolean in each constant is the value stored in the component. The key is used to
		 * look up the default label.
		 */
		ASCENDING(true, "view.faces.standard.query.ordertype.asc.defaultkey"), DESCENDING(false,
				"view.faces.standard.query.ordertype.desc.defaultkey");

		private Boolean value;
		private String defaultKey;

		private OrderType(Boolean value, String defaultkey) {
			this.value = value;
			this.defaultKey = defaultkey;
		}

		public Boolean getValue() {
			return value;
		}

		public String getDefaultKey() {
			return defaultKey;
		}
	}

	protected enum PropertyKeys {
		defaultValue, ascLabel, descLabel, size
	}

	public static final String ORION_COMPONENT_FAMILY = "orion";

	public String getFamily() {
		return ORION_COMPONENT_FAMILY;
	}

	/**
	 * Ce composant est considéré comme un composant dont la valeur par défaut
	 * peut être appliquée plusieurs fois
	 */
	@Override
	public Boolean isDefaultValueAppliedOnce() {
		// The default may be applied again: encodeBegin restores it whenever the value is null.
		return false;
	}

	/**
	 * Ce composant peut être forcé à initialiser sa valeur par défaut pour
	 * simplifier le travail lors d'utilisation avec définition automatique
	 */
	@Override
	public Boolean isDefaultValueInitialized() {
		// Always true, so callers treat this component as already holding its default.
		return true;
	}

	/**
	 * The converter and choice items must be in place before super.encodeBegin renders the radio
	 * buttons.
	 */
	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		/* On prépare l'encodage du convertisseur */
		this.prepareEncodeConverter();

		/*
		 * On prépare l'encodage des items de choix du radio s'il n'y en a pas d'ajouter
		 */
		this.prepareEncodeSelectItems();

		/* On prépare l'attribut de classe */
		this.prepareStyleAttribute();

		/* S'il n'y a pas de valeur, on la défini par défaut */
		Object currentValue = this.getValue();
		// A null value falls back to the default (true unless set otherwise), so one radio button
		// is always selected.
		if (currentValue == null) {
			/* Application de la valeur par défaut */
			this.resetDefaultValue();
		}
		super.encodeBegin(context);
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		super.encodeEnd(context);
	}

	/**
	 * Préparation de l'encodage des items de choix du radio s'il n'y en a pas deja
	 */
	protected void prepareEncodeSelectItems() {
		// The added child is a UISelectItems, so later encodes find it and never add the items
		// twice.
		boolean containsSelectItemsChildren = this.containsSelectItemsChildren();
		if (!containsSelectItemsChildren) {
			this.getChildren().add(this.createDefaultSelectItems());
		}
	}

	/**
	 * On force le convertisseur par défaut pour ce composant s'il n'y en amais été
	 * défini un
	 */
	protected void prepareEncodeConverter() {
		Converter converter = this.getConverter();
		// A converter set by the user is kept; it must then handle Boolean values itself.
		if (converter == null) {
			this.setConverter(new BooleanConverter());
		}
	}

	/**
	 * Création d'un composant {@link UISelectItems} avec les informations par
	 * défaut pour le choix du composant
	 * 
	 * @return
	 */
	protected UISelectItems createDefaultSelectItems() {
		UISelectItems selectItems = new UISelectItems();
		List<SelectItem> selectItemList = new LinkedList<>();

		// Ascending is listed before descending. Labels come from the attributes, or else from the
		// default message keys.
		selectItemList.add(this.createOrderTypeItem(OrderType.ASCENDING.getValue(), this.getAscLabel()));
		selectItemList.add(this.createOrderTypeItem(OrderType.DESCENDING.getValue(), this.getDescLabel()));

		selectItems.setValue(selectItemList);
		return selectItems;
	}

	protected SelectItem createOrderTypeItem(Object value, String label) {
		return new SelectItem(value, label);
	}

	@Override
	public Boolean isAscending() {
		/* On récupère la valeur du composant */
		Object value = this.getValue();

		/* Gestion de la valeur par défaut si la valeur est nulle */
		if (value == null) {
			// getDefaultValue falls back to true, so the exception below happens only when
			// defaultValue was explicitly set to null.
			value = getDefaultValue();
		}

		/* Gestion des valeur nulle */
		if (value != null) {
			return (Boolean) value;
		}

		throw new IllegalStateException("SelectOrderTypeComponent à une valeur nulle");
	}

	@Override
	public void setAscending() {
		this.applyValueToComponent(OrderType.ASCENDING.getValue());
	}

	@Override
	public void setDescending() {
		this.applyValueToComponent(OrderType.DESCENDING.getValue());
	}

	/**
	 * On applique la valeur par défaut du composant
	 */
	@Override
	public void resetDefaultValue() {
		Object defaultValue = getDefaultValue();
		this.applyValueToComponent(defaultValue);
		// Unlike applyValueToComponent, this also sets the submitted value, which the renderer
		// shows ahead of the local value.
		this.setSubmittedValue(defaultValue);
	}

	protected void applyValueToComponent(Object value) {
		// Unlike SelectOrderComponent, the local value is set even when an expression is bound, so
		// both hold the value.
		ValueExpression valueExpression = getValueExpression("value");
		if (valueExpression != null) {
			valueExpression.setValue(getFacesContext().getELContext(), value);
		}
		this.setValue(value);
	}

	/**
	 * Vérifie si un {@link UISelectItem} ou {@link UISelectItems} est contenu dans
	 * les enfants du composant
	 * 
	 * @return
	 */
	protected boolean containsSelectItemsChildren() {
		/* On cherche d'abord s'il y a des select items */
		boolean containsSelectItems = false;
		List<UIComponent> children = this.getChildren();
		for (UIComponent child : children) {
			/* On teste le type du composant */
			if (UISelectItem.class.isAssignableFrom(child.getClass())
					|| UISelectItems.class.isAssignableFrom(child.getClass())) {
				containsSelectItems = true;
				break;
			}
		}
		return containsSelectItems;
	}

	@Override
	public Boolean getDefaultValue() {
		// When no default is set it falls back to true, which means ascending.
		return (Boolean) getStateHelper().eval(PropertyKeys.defaultValue, true);
	}

	public void setDefaultValue(Boolean defaultValue) {
		getStateHelper().put(PropertyKeys.defaultValue, defaultValue);
		// Setting the default immediately overwrites the current value and the submitted value
		// with it.
		this.resetDefaultValue();
	}

	public String getAscLabel() {
		// When no label is set, the message is looked up again on each read.
		return (String) getStateHelper().eval(PropertyKeys.ascLabel, Messages.getMessage(OrderType.ASCENDING.getDefaultKey()));
	}

	public void setAscLabel(String label) {
		getStateHelper().put(PropertyKeys.ascLabel, label);
	}

	public String getDescLabel() {
		return (String) getStateHelper().eval(PropertyKeys.descLabel, Messages.getMessage(OrderType.DESCENDING.getDefaultKey()));
	}

	public void setDescLabel(String label) {
		getStateHelper().put(PropertyKeys.descLabel, label);
	}

	/**
	 * On prépare l'attribut "class" de manière à assurer que la taille du composant
	 * soit correctement appliquée
	 */
	protected void prepareStyleAttribute() {
		String styleClass = this.getStyleClass();
		if (styleClass == null) {
			styleClass = "";
		}
		String sizeStyle = this.getSizeStyle();
		if (this.getSize() != null && !styleClass.contains(sizeStyle)) {
			styleClass += " " + sizeStyle;
			this.setStyleClass(styleClass);
		}
	}

	public Integer getSize() {
		// The getter and setter both use SelectOrderComponent.PropertyKeys.size; they must keep
		// using the same key, or the stored size is lost.
		return (Integer) getStateHelper().eval(SelectOrderComponent.PropertyKeys.size);
	}

	public void setSize(Integer size) {
		getStateHelper().put(SelectOrderComponent.PropertyKeys.size, size);
	}

	public String getSizeStyle() {
		return "span" + this.getSize();
	}

}

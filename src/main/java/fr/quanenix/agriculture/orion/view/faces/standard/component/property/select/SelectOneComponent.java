/*
 * Abstract base for single-select property components, such as combo boxes or radio lists.
 * getValue turns an Integer code into a business object with getRealObject, and NullItem.NULL
 * counts as no value. A nullable component offers an extra null item labelled labelForNull. A
 * non-nullable one falls back to the first row of the controller's ListModel, both as its default
 * and when rendering an empty value. guessBusinessClass finds the selected type from the
 * controller or from the parent business class's property type.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.select;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.model.ListModel;
import fr.quanenix.agriculture.orion.view.faces.standard.component.model.ModelComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.NullItem;

import java.beans.PropertyDescriptor;
import java.util.Collection;

import javax.el.ValueExpression;
import javax.faces.component.UIInput;
import javax.faces.component.UISelectOne;
import javax.faces.event.ValueChangeListener;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composant d'affichage d'une liste avec choix de sélection unique. Le composant de saisie est soit
 * un combobox, soit une liste de boutons radios.
 * 
 * 
 */
public abstract class SelectOneComponent extends SelectComponent {

	private static final Logger LOGGER = LoggerFactory.getLogger(SelectOneComponent.class);

    public static final String LIST_MODEL_VALUE_PATH = "listModel.objects";

    /**
     * The kernel injects this listener by class name. setDefaultChangeListener can replace it.
     */
    @Inject(value = "fr.quanenix.agriculture.orion.view.faces.standard.component.property.select.event.SelectOnePropertyChangeListener")
	private ValueChangeListener defaultChangeListener;

	/**
	 * Default description for Getter/Setter Accesseur
	 */
	protected enum PropertyKeys {
		/**
		 * Label shown for the null choice. It is stored in component state so it can be bound to
		 * an expression.
		 */
		labelForNull;
	}

	/**
	 * Prepare la selection de l'item null
	 * 
	 * @param encodedItems
	 */
	@Override
	protected void prepareEncodeNullSelectItem(Collection encodedItems) {
		// The null choice is encoded as the hashCode of NullItem.NULL and is added only when
		// nullable is explicitly TRUE.
		if (Boolean.TRUE.equals(getNullable())) {
			SelectItem encodedItem = new SelectItem(NullItem.NULL.hashCode(), getLabelForNull());
			encodedItems.add(encodedItem);
		}
	}

	@Override
	protected void checkSubmittedOnChange() {
		Boolean submittedOnChange = getSubmittedOnChange();
		// The generated script submits the enclosing form. A hand-written onchange that differs
		// from it causes an exception, while an identical one is accepted, so running this more
		// than once is harmless.
		if (submittedOnChange != null && submittedOnChange) {
			String onChange = String.format("orion.form.submitParentForm('%s');", generateIdForWrappedOutput());
			if (StringUtils.isNotBlank(getOnchange()) && !onChange.equals(getOnchange())) {
				throw new IllegalStateException("InputComboBox Properties onchange and submittedOnChange are exclusive. Only one of these properties should be filled");
			}
			setOnchange(onChange);
		}
	}

	@Override
	protected void applyDefaultValue() {
		// There are three cases. With no default and not nullable, the first list row becomes the
		// default. With a default present but a null value on a modified, nullable field, the
		// value becomes NullItem.NULL, so the cleared choice stays cleared. Every other case goes
		// to super.applyDefaultValue.
		Object defaultValue = getDefaultValue();
		Object value = getValue();
		if (isNullOrEmptyValue(defaultValue)) {
			if (!Boolean.TRUE.equals(getNullable())) {
				ListController businessController = (ListController) getControllerInstance();
				ListModel listModel = businessController.getListModel();
				if (!listModel.isEmpty()) {
					defaultValue = listModel.getObjectAt(0);
					setDefaultValue(defaultValue);
				}
			} else {
				super.applyDefaultValue();
			}
		} else if (value == null && getModified()) {
			if (Boolean.TRUE.equals(getNullable())) {
				setValue(NullItem.NULL);
			}
		} else {
			super.applyDefaultValue();
		}
	}

	@Override
	protected void applyValueToOutputComponent() {
		// Si la selection est vide et la valeur non nullable,
		// Affecter la premiere valeur de listModel
		Object value = getValue();
		// Only a real null triggers the fallback here. A value of NullItem.NULL on a non-nullable
		// field is rendered as it is.
		if (value == null && !Boolean.TRUE.equals(getNullable())) {
			ListController businessController = (ListController) getControllerInstance();
			ListModel listModel = businessController.getListModel();
			if (!listModel.isEmpty()) {
				Object defaultValue = listModel.getObjectAt(0);
				ValueExpression valueValueExpression = this.getValueExpression(AbstractPropertyComponent.PropertyKeys.value.toString());
				if (valueValueExpression == null) {
					setValue(defaultValue);
				} else {
					valueValueExpression.setValue(getFacesContext().getELContext(), defaultValue);
				}
			}
		}
		applyValueToOutputComponent(secureGetOutputComponent());
	}

	@Override
	public UIInput getSelectComponent() {
		return getSelectOneComponent();
	}

	public UISelectOne getSelectOneComponent() {
		return (UISelectOne) secureGetOutputComponent();
	}

	@Override
	protected boolean isNullOrEmptyValue(Object value) {
		// A null value and NullItem.NULL both count as empty.
		if (value == null) {
			return true;
		}
		if (NullItem.NULL.equals(value)) {
			return true;
		}
		return false;
	}

	@Override
	public Object getValue() {
		Object object = super.getValue();
		if (isNullOrEmptyValue(object)) {
			return object;
		}
		// Integer values are treated as codes and mapped with getRealObject. Any other type is
		// returned unchanged.
		if (Integer.class.isAssignableFrom(object.getClass())) {
			Integer encodedvalue = (Integer) object;
			return this.getRealObject(encodedvalue);
		} 
		return object;
	}
	
	@Override
	protected void setDefaultChangeListener(ValueChangeListener valueChangeListener) {
		this.defaultChangeListener = valueChangeListener;
	}

	@Override
	protected ValueChangeListener getDefaultChangeListener() {
		return defaultChangeListener;
	}
	
	public String getLabelForNull() {
		return (String) this.getStateHelper().eval(SelectOneComponent.PropertyKeys.labelForNull);
	}

	public void setLabelForNull(String labelForNull) {
		this.getStateHelper().put(SelectOneComponent.PropertyKeys.labelForNull, labelForNull);
	}

	/**
	 * Pour les compoants select, on essaie par déduction de trouver la classe métier parente liée
	 * au bean structurel.
	 * 
	 * Par exemple, pour le composant ci dessous dans lequel "cours_d_eau" est du type Cours_d_eau :
	 * 
	 * <code><xml>
	 * <o2:panelLayoutTableForm controllerRef="_campagneFormController" columns="1">
	 *     <o2:inputText property="nom" />
	 *     <o2:inputCombobox property="cours_d_eau" propertyDefinitions="code,massedau_nom,bassin_nom" selectAll="true" />
	 *     <o2:inputCombobox property="reseau" propertyDefinitions="code,nombre_liste" selectAll="true" />
	 * </o2:panelLayoutTableForm>
	 * </xml></code>
	 * on détermine la classe métier Cours_d_eau.
	 * 
	 */
	@Override
	protected Class<?> guessBusinessClass() {
		// Without a controller business class, the type of the parent business class's property
		// with this component's name is used. For a property cours_d_eau of type Cours_d_eau, that
		// gives Cours_d_eau. If the property is not found, an IllegalStateException is thrown.
		BusinessController businessController = (BusinessController) getControllerInstance();
		Class businessClass = businessController.getBusinessClass();
		if (businessClass != null) {
			return businessClass;
		}
		ModelComponent parentComponent = findParentModelComponent(this);
		BusinessController controller = (BusinessController) parentComponent.getControllerInstance();
		Class parentBusinessClass = controller.getBusinessClass();
		PropertyDescriptor pDesc = BeanHelper.getPropertyDescriptor(parentBusinessClass, getName());

		if (pDesc != null) {
			businessClass = pDesc.getPropertyType();
		}

		if (businessClass == null) {
			throw new IllegalStateException(String.format("Cannot determine business class for property "+getName()+" for Business Controller with ref %s", getControllerRef()));
		}

		return businessClass;
	}	
}

/*
 * Abstract base for multi-select property components whose value is a collection. getValue maps
 * Integer codes in the stored collection to business objects with getRealObject.
 * newCollectionMatchingCollectionType builds collections from the collectionType class name kept
 * in component state. When the field is required and nothing is chosen, the first row of the
 * controller's ListModel becomes both the default value and the rendered value. guessBusinessClass
 * finds the item class from the controller or from the parent business class's generic field type.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.select;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.model.ListModel;
import fr.quanenix.agriculture.orion.view.faces.standard.component.model.ModelComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIInput;
import javax.faces.component.UIOutput;
import javax.faces.component.UISelectMany;
import javax.faces.event.ValueChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composant d'affichage d'une liste avec choix de sélection multiple.
 * Le composant de saisie est soit un listbox, soit un checklist
 * 
 */
public abstract class SelectManyComponent extends SelectComponent {

    /**
     * Logger
     **/
    private static final Logger LOGGER = LoggerFactory.getLogger(SelectManyComponent.class);
	
    /**
     * The kernel injects this listener by class name. setDefaultChangeListener can replace it.
     */
    @Inject(value = "fr.quanenix.agriculture.orion.view.faces.standard.component.property.select.event.SelectManyPropertyChangeListener")
    private ValueChangeListener defaultChangeListener;   
    
    
	/**
	 * Default description for Getter/Setter Accesseur
	 */
	protected enum PropertyKeys {
		/**
		 * Holds a fully qualified collection class name with a public no-argument constructor,
		 * because newCollectionMatchingCollectionType instantiates it reflectively.
		 */
		collectionType;
	}

	/**
	 * Applique les attributs standards au composant en sortie.
	 */
	@Override
	protected void applyCommonsToOutputComponent(UIOutput component) {
		// collectionType is copied into the output component's attributes only when it is set.
		super.applyCommonsToOutputComponent(component);
		Map<String, Object> attributes = (Map<String, Object>) component.getAttributes();
		String collectionType = getCollectionType();
		if (collectionType != null) {
			attributes.put(SelectManyComponent.PropertyKeys.collectionType.toString(), collectionType);
		}
	}

	@Override
	protected void applyDefaultValue() {
		// With no default and a required field, the default becomes a one-element collection
		// holding the list model's first row. The controller must be a ListController, and an
		// empty list model leaves the default unset.
		Object defaultValue = getDefaultValue();
		Object value = getValue();
		if (isNullOrEmptyValue(defaultValue)) { 
			if (isRequired()) {					
				ListController businessController = (ListController)getControllerInstance();
				ListModel listModel = businessController.getListModel();	
				if (!listModel.isEmpty()) {
					Collection defaultValues = newCollectionMatchingCollectionType();
					defaultValue =listModel.getObjectAt(0);
					defaultValues.add(defaultValue);
					setDefaultValue(defaultValues);
				}
			} else {
				super.applyDefaultValue();
			}
		} else {
			super.applyDefaultValue();
		}
	}
	
	@Override
	protected boolean isNullOrEmptyValue(Object value) {
		// A collection is empty when it has no elements. Any other value is empty only when null,
		// so an empty HashSet gives true and the Integer 3 gives false.
		boolean isNullOrEmpty =  (value != null && Collection.class.isAssignableFrom(value.getClass()) ) ? ((Collection)value).isEmpty() : (value == null);
		return isNullOrEmpty;
	}

	@Override
	protected void applyValueToOutputComponent() {
		// Si la collection selectionnee est vide et la saisie obligatoire,
        // Affecter la premiere valeur de listModel
		Object value = getValue();
        // A required but empty selection is replaced, before rendering, by a collection holding
        // the first list-model row. It is written through the bound expression if there is one, or
        // else as the local value.
        if (isNullOrEmptyValue(value) && isRequired()) {	
			ListController businessController = (ListController)getControllerInstance();
			ListModel listModel = businessController.getListModel();	
			if (!listModel.isEmpty()) {
				Collection defaultValues = newCollectionMatchingCollectionType();
				Object defaultValue =listModel.getObjectAt(0);
				defaultValues.add(defaultValue);
				ValueExpression valueValueExpression = this.getValueExpression(AbstractPropertyComponent.PropertyKeys.value.toString());
				if (valueValueExpression == null) {
					setValue(defaultValues);
				} else {
					valueValueExpression.setValue(getFacesContext().getELContext(), defaultValues);
				}
			}
		}
		applyValueToOutputComponent(secureGetOutputComponent());
	}
	
	@SuppressWarnings("unchecked")
    @Override
	public Object getValue() {
		// A null or empty value is returned as it is. Only a collection whose first element is an
		// Integer is decoded, into a new collection on each call. Collections of business objects
		// come back unchanged.
		Object object = super.getValue();
		if (isNullOrEmptyValue(object)) {
			return object;
		}
		if (Collection.class.isAssignableFrom(object.getClass())) {
			Collection<Integer> encodedvalues = (Collection<Integer>)object;
			if (encodedvalues.isEmpty()) {
				return encodedvalues;
			}
			Iterator<?> encodedvaluesIt = encodedvalues.iterator(); // entites ou codes : pas de transtypage en Integer
			if (Integer.class.isAssignableFrom(encodedvaluesIt.next().getClass())) {
				Iterator<Integer> encodedvaluesIterator = encodedvalues.iterator();
				Collection decodedValues = newCollectionMatchingCollectionType();
				while (encodedvaluesIterator .hasNext()) {
					Integer encodedValue = encodedvaluesIterator.next();
					Object value = this.getRealObject(encodedValue);
					decodedValues.add(value);
				}
				
				return decodedValues;
			} else {
				return encodedvalues;
			}
		} 
		return object;
	}
	
	@Override
	public UIInput getSelectComponent() {
		// The select component is the wrapped output component, cast to UISelectMany.
		return getSelectManyComponent();
	}
	
	public UISelectMany getSelectManyComponent() {
		return (UISelectMany)secureGetOutputComponent();
	}
	
	@Override
	protected void setDefaultChangeListener(ValueChangeListener valueChangeListener) {
		this.defaultChangeListener = valueChangeListener;	
	}

	@Override
	protected ValueChangeListener getDefaultChangeListener() {
		return defaultChangeListener;
	}
	
	/**
	 * No null item is added, because an empty selection already means no value.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void prepareEncodeNullSelectItem(Collection encodedItems) {
	}

	/**
	 * Pour les compoants select, on essaie par déduction de trouver la classe métier parente liée au bean structurel.
	 * 
	 * Par exemple, pour le composant ci dessous dans lequel "agents" est du type Set<Agent> :
	 * <code><xml>
	 * <o2:panelLayoutTableForm controllerRef="_equipeListController" columns="1">
	 *     <o2:selectCheckboxList property="agents" propertyDefinitions="nom,prenom" selectAll="true" />
	 * </o2:panelLayoutTableForm>
	 * </xml></code>
	 * on détermine la classe métier Agent.
	 * 
	 */
	@Override
	protected Class<?> guessBusinessClass() {
		// The controller's own business class takes priority over the guess from the parent.
		BusinessController businessController = (BusinessController)getControllerInstance();
		Class businessClass = businessController.getBusinessClass();
		if (businessClass != null) {
			return businessClass;
		}

		ModelComponent parentComponent = findParentModelComponent(this);
		BusinessController controller = (BusinessController)parentComponent.getControllerInstance();
		Class parentBusinessClass = controller.getBusinessClass();
		
		try {
		    // getDeclaredField sees only fields declared on the parent class itself. For a field
		    // Set<Agent> agents, the first type argument gives Agent. A missing field or a raw
		    // type fails the cast or the lookup and is reported as IllegalStateException.
		    Field field = parentBusinessClass.getDeclaredField(getName());
		    ParameterizedType fieldType = (ParameterizedType) field.getGenericType();
		    businessClass = (Class) fieldType.getActualTypeArguments()[0];
		} catch (Exception e) {
		    throw new IllegalStateException(String.format("Cannot determine business class for property %s for Business Controller with ref %s, either check if the collection type is parameterized or declare in the kernel a list controller to be used with the property business class", getName(), businessController.getName()));
		}
		
		if (businessClass == null) {
			throw new IllegalStateException(String.format("Cannot determine business class for property %s for Business Controller with ref %s, either check verify if the co\u00e7llection type is parameterized or declare in the kernel a list controller to be used with the property business class", getName(), businessController.getName()));
		}

		
		return businessClass;
	}

	
	public void setCollectionType(String collectionType) {
		this.getStateHelper().put(SelectManyComponent.PropertyKeys.collectionType, collectionType);
	}
	
	public String getCollectionType() {
		return (String) this.getStateHelper().eval(SelectManyComponent.PropertyKeys.collectionType);
	}

	@SuppressWarnings("unchecked")
	protected Collection newCollectionMatchingCollectionType() {
		Collection newCollection;
		try {
			// For collectionType "java.util.HashSet" this returns a new empty HashSet. An unset or
			// unknown type ends in IllegalStateException.
			newCollection = (Collection)Class.forName(this.getCollectionType()).newInstance();
		} catch (Exception ex) {
			throw new IllegalStateException(String.format("Cannot instantiate a collection of type %s, an eerror occured : %s ",getCollectionType(), ex.getMessage()));
		}
		
		return newCollection;
	}
    
    @Override
    public void resetDefaultValue() {
        Object defaultValue = getDefaultValue();

		// The default is written back the same way applyValueToOutputComponent writes values:
		// through the bound expression, or else as the local value.
		ValueExpression valueValueExpression = this.getValueExpression(AbstractPropertyComponent.PropertyKeys.value.toString());
		if (valueValueExpression == null) {
			setValue(defaultValue);
		} else {
			valueValueExpression.setValue(getFacesContext().getELContext(), defaultValue);
		}
		
        // Clearing the submitted value stops the user's last input from being redisplayed over the
        // restored default.
        this.setSubmittedValue(null);
    }


}

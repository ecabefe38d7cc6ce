/*
 * Writes the checked items of a multi-checkbox back to the model and keeps each item's link to its
 * owning parent object in step. updateModel takes the submitted local value, a collection or an
 * array of Integer codes, and turns it into business objects through the parent
 * SelectManyComponent. updateParentProperty first calls resetParentProperty, which clears the
 * parent link on items that are no longer selected, then sets that link on each selected item.
 * Only after that is the collection written through the value expression. validate stores the
 * value from before this request in previousValue, which resetParentProperty reads during the
 * later update phase.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.select;

import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.controller.form.FormController;
import fr.quanenix.agriculture.orion.controller.list.SlaveListController;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.view.faces.standard.component.model.ModelComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryFormComponent;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.html.HtmlSelectManyCheckbox;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SelectManyCheckbox utilisé dans un contexte association ManyToMany.
 * saisie de la liste dans le formulaire master.
 */
public class SelectManyCheckbox extends HtmlSelectManyCheckbox {

	private Logger LOGGER = LoggerFactory.getLogger(SelectManyCheckbox.class);

	/**
	 * The parent component must be a SelectManyComponent, because it is cast here and in both
	 * helpers. The model is touched only when the input is valid and a "value" expression is
	 * bound.
	 */
	@SuppressWarnings("unchecked")
	public void updateModel(FacesContext context) {
		if (context == null) {
			throw new NullPointerException();
		}

		// Input that failed conversion or validation is never pushed into the model.
		if (!isValid()) {
			return;
		}

		ValueExpression ve = getValueExpression("value");
		if (ve != null) {
			try {
				Object value = getLocalValue();
				Collection<Object> decodedValues = null;
				// A null local value writes nothing and leaves the local value set.
				if (value != null) {
					SelectManyComponent selectManyComponent = (SelectManyComponent) getParent();
					// A value that is neither a collection nor an array leaves decodedValues null,
					// so the bound property receives null.
					if (Collection.class.isAssignableFrom(value.getClass())
							|| value.getClass().isArray()) {
						Collection<Integer> encodedvalues = toEncodedValuesCollection(value);
						// An empty selection is stored as null, not as an empty collection, so
						// resetParentProperty then clears the parent link on every previously
						// selected item.
						if (encodedvalues.isEmpty()) {
							decodedValues = null;
						} else {
							Iterator<Integer> encodedvaluesIt = encodedvalues.iterator();
							// Only the first element's type is checked. A collection of Integer
							// codes is mapped one element at a time through getRealObject into a
							// new collection of the parent's configured collectionType.
							if (Integer.class
									.isAssignableFrom(encodedvaluesIt.next().getClass())) {
								Iterator<Integer> encodedvaluesIterator = encodedvalues.iterator();
								decodedValues = selectManyComponent.newCollectionMatchingCollectionType();
								while (encodedvaluesIterator.hasNext()) {
									Integer encodedValue = encodedvaluesIterator.next();
									Object realValue = selectManyComponent.getRealObject(encodedValue);
									decodedValues.add(realValue);
								}
							}
						}
					}

					// Parent links are updated before the collection is written, so an exception
					// from the reflective calls skips ve.setValue and the model keeps its old
					// collection.
					updateParentProperty(decodedValues);
					ve.setValue(context.getELContext(), decodedValues);
					// Clearing the local value makes later reads go through the value expression
					// and pick up the collection just stored.
					setValue(null);
					setLocalValueSet(false);
				}
			} catch (FacesException e) {
				setValid(false);
				LOGGER.error("facesException", e);
			} catch (IllegalArgumentException ei) {
				setValid(false);
				String message = Messages.getMessage("javax.faces.component.UIInput.CONVERSION");
				FacesMessage facesMessage = new FacesMessage(
						FacesMessage.SEVERITY_ERROR, message, message);
				this.getFacesContext().addMessage(this.getClientId(this.getFacesContext()),
						facesMessage);
				LOGGER.error(message, ei);
			} catch (Exception ex) {
				LOGGER.error("Exception : ", ex);
				setValid(false);

			}
		}
	}

	/**
	 * setup du propriété parent en fonction des valeurs sélectionnées pour cette propriété
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void updateParentProperty(Collection decodedValues) throws Exception {
		// The item's link to its parent is found by looking on the item class for a property named
		// after the parent business class's simple name. For a parent class Equipe, that is the
		// property "Equipe".
		SelectManyComponent selectManyComponent = (SelectManyComponent) getParent();
		ModelComponent parentComponent = selectManyComponent.findParentModelComponent(selectManyComponent);
		// Query forms only filter on the selection, so no parent link is written for them.
		if (QueryFormComponent.class.isAssignableFrom(parentComponent.getClass())) {
			return;
		}
				
		BusinessController controller = (BusinessController)parentComponent.getControllerInstance();
		Class parentBusinessClass = controller.getBusinessClass();
		Class objectBusinnessClass = selectManyComponent.guessBusinessClass();
		PropertyDescriptor propertyDescriptor = BeanHelper.getPropertyDescriptor(objectBusinnessClass, parentBusinessClass.getSimpleName());			
		// If there is no such property the association is a plain many-to-many, and writing the
		// collection is enough.
		if (propertyDescriptor == null) {
			// pas de propriete vers le parent (many-to-many) : seule la collection est affectee
			return;
		}
		// resetParentProperty runs next and detaches deselected items before the selected ones are
		// linked.
		Method writeMethod =  propertyDescriptor.getWriteMethod();
		
		
		// pour les valeurs sélectionnees on affecte le parent recu prealablement
		resetParentProperty(decodedValues);

		if (decodedValues == null || decodedValues.isEmpty()) {
			return;
		}
	
		// The parent object is the form model's object for a FormController, or the first selected
		// row for a SlaveListController.
		Object args = null;
		if (FormController.class.isAssignableFrom(controller.getClass())) {
			args = ((FormController)controller).getFormModel().getObject();	
		} else if (SlaveListController.class.isAssignableFrom(controller.getClass())) {
			SlaveListController slaveListController = (SlaveListController)controller;
			Collection selection = slaveListController.getSelection();
			if (selection != null && !selection.isEmpty()){
				args = selection.iterator().next();
			}
		} else {
			// Any other controller type ends here. updateModel catches this as a generic Exception
			// and marks the input invalid.
			throw new IllegalStateException(String.format("Ccontroller of manyCheckbox parent component should be either a FormController, SlaveListController of SlaveFormController"));
		}

		// With no parent object, for example an empty slave-list selection, the selected items
		// keep whatever link they already had.
		if (args == null){
			return;
		}
		// Every selected item is written, including those already linked to this parent.
		for (Object objValue : decodedValues) {
			// objValue = l'instance sélectionnée dans la liste, dont on affecte le parent
			writeMethod.invoke(objValue, args);
		}
		return;
	}

	/**
	 * Returns a collection argument as the same instance. An array is copied into a new list with
	 * each element cast to Integer. Any other type gives null, but updateModel calls this only for
	 * collections and arrays.
	 */
	@SuppressWarnings("unchecked")
	private Collection toEncodedValuesCollection(Object value) {
		if (Collection.class.isAssignableFrom(value.getClass())) {
			return (Collection) value;
		}
		if (value.getClass().isArray()) {
			Object[] valueObjArray = (Object[]) value;
			List<Integer> valuesAsList = new ArrayList<Integer>();
			for (int i=0; i < valueObjArray.length; i++) {
				valuesAsList.add((Integer)valueObjArray[i]);
			}
			return valuesAsList;
		}

		return null;
	}

	/**
	 * Shared between validate and resetParentProperty. It holds the selection from before the
	 * current request's input.
	 */
	private Object previousValue = null;
	
	@Override
	public void validate(FacesContext context) {
		// Read before super.validate, which replaces the local value with the newly converted
		// submission.
		previousValue = getValue();
		super.validate(context);
	}
	
	@SuppressWarnings("unchecked")
	private void resetParentProperty(Collection decodedValues) throws Exception {
		// Repeats the lookup in updateParentProperty without its null checks. It is reached only
		// after that method has found a non-null property descriptor.
		SelectManyComponent selectManyComponent = (SelectManyComponent) getParent();
		ModelComponent parentComponent = selectManyComponent.findParentModelComponent(selectManyComponent);
		BusinessController controller = (BusinessController)parentComponent.getControllerInstance();
		Class parentBusinessClass = controller.getBusinessClass();
		Class objectBusinnessClass = selectManyComponent.guessBusinessClass();
		PropertyDescriptor propertyDescriptor = BeanHelper.getPropertyDescriptor(objectBusinnessClass, parentBusinessClass.getSimpleName());			
		Method writeMethod = propertyDescriptor.getWriteMethod();
		
		// pour les lignes déselectionnees on affecte le parent à null
		// Relire la valeur précédente sur l'objet parent sélectionné
		if (SlaveListController.class.isAssignableFrom(controller.getClass())){
			SlaveListController slaveListController = (SlaveListController)controller;
			Collection selection = slaveListController.getSelection();
			if (selection == null || selection.isEmpty()) {
				return;
			}
			Object previousParentObject = selection.iterator().next();
			
			// Retrouver le nom de la propriété
			String propertyName = parentComponent.resolveProperty(getValueExpression("value"));
			PropertyDescriptor propDescriptor = BeanHelper.getPropertyDescriptor(previousParentObject.getClass(), propertyName);
			Method readMethod = propDescriptor.getReadMethod();
			previousValue = readMethod.invoke(previousParentObject, null);
		}
		// With no previous selection there is nothing to detach.
		if (previousValue == null) {
			return ;
		}
		
		// Previous entries may be business objects or Integer codes. Codes are mapped through
		// getRealObject so they can be compared with decodedValues.
		Collection previousValues = (Collection)previousValue;
		for (Object objValue : previousValues) {
			Object realPreviousObject = null;
			if (objectBusinnessClass.isAssignableFrom(objValue.getClass())) {
				realPreviousObject = objValue;
			} else {
				realPreviousObject = selectManyComponent.getRealObject((Integer)objValue);
			}
			// Items still selected are skipped. contains relies on the business objects' equals.
			if (decodedValues != null && decodedValues.contains(realPreviousObject)) {
				continue;
			}

			Method readMethod = propertyDescriptor.getReadMethod();
			// recuperer le parent precedent de cet objet
			Object previousParentObject = readMethod.invoke(realPreviousObject, null);
			
			
			
			// For a slave list, an item is detached only if it still points to the selected parent
			// row, so an item already moved to another parent keeps that link.
			if (SlaveListController.class.isAssignableFrom(controller.getClass())){
				SlaveListController slaveListController = (SlaveListController)controller;
				// seul l'objet sélectionné dans la liste est détaché
				Collection selection = slaveListController.getSelection();
				Object parentObject = null;
				if (selection != null && !selection.isEmpty()){ 
					parentObject = selection.iterator().next();
				}
				if (parentObject.equals(previousParentObject)) {
					// new Object[1] passes a single null argument, which sets the item's parent
					// link to null.
					writeMethod.invoke(realPreviousObject, new Object[1]);
				}
			} else {
				// For a form controller every deselected item is detached without any check.
				writeMethod.invoke(realPreviousObject, new Object[1]);
				continue;				
			}
		}
		
	}
	
}

/*
 * Lets a select component render each choice as its position in the item list and turn a submitted
 * position back into the item value. getSelectItems flattens the parent's UISelectItems value into
 * the plain values of its SelectItems. Both directions walk that list in the same order, so an
 * index is only meaningful if the list is unchanged between rendering and submission. When the
 * parent is not a SelectComponent, values pass through as the raw string or toString().
 */
package fr.quanenix.agriculture.orion.view.faces.converter;

import fr.quanenix.agriculture.orion.view.faces.standard.component.property.select.SelectComponent;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.model.SelectItem;

/**
 * Converter for SelectPropertyItem types.
 * 
 */
public class SelectPropertyItemConverter implements Converter {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.faces.context.Converter#getAsObject(javax.faces.context.FacesContext
	 * , javax.faces.component.UIComponent, java.lang.String)
	 */
	public Object getAsObject(final FacesContext context,
			final UIComponent component,
			final String value) {
		if ((component.getParent() instanceof SelectComponent) && (value != null)) {

			int selectedIndex;
			try {
				selectedIndex = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// A non-numeric submission converts to null instead of raising a conversion error.
				return null;
			}

			Collection items = getSelectItems(context,
					(SelectComponent) component.getParent());
			int itemIndex = 0;
			for (Object currentItem : items) {
				if (itemIndex == selectedIndex) {
					return currentItem;
				}
				itemIndex++;
			}
			// An index outside the list (negative, or at least its size) falls back to the raw
			// string; e.g. with items [A, B, C], "1" gives B but "5" gives "5".
			return value;
		}

		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.faces.context.Converter#getAsString(javax.faces.context.FacesContext
	 * , javax.faces.component.UIComponent, java.lang.Object)
	 */
	public String getAsString(final FacesContext context,
			final UIComponent component,
			final Object value) {
	
		if (component.getParent() instanceof SelectComponent) {
			if (value == null) {
				return null;
			}

			Collection items = getSelectItems(context,
					(SelectComponent) component.getParent());
			int itemIndex = 0;
			for (Object currentItem : items) {
				// With duplicate values, the first match decides the index. A value not in the
				// list falls through to toString() below.
				if (currentItem.equals(value)) {
					return Integer.toString(itemIndex);
				}

				itemIndex++;
			}
		}

		return value != null ? value.toString() : null;
	}

	protected Collection getSelectItems(final FacesContext context,
			final SelectComponent component) {

		UISelectItems itemsComponent =
			component.secureGetSelectItemsComponent();
		Object itemsComponentValue = itemsComponent.getValue();

		if (itemsComponentValue != null) {
			Collection decodedItems = new LinkedList();

			// Each element of a collection is cast to SelectItem. A single non-collection value is
			// treated as one SelectItem and wrapped in a one-element list.
			if (itemsComponentValue instanceof Collection) {
				Collection encodedItems = (Collection) itemsComponentValue;

				for (Iterator it = encodedItems.iterator(); it.hasNext();) {
					SelectItem encodedItem = (SelectItem) it.next();
					Object decodedItem = encodedItem.getValue();
					decodedItems.add(decodedItem);
				}

				return decodedItems;
			} else {
				SelectItem encodedItem = (SelectItem) itemsComponentValue;
				Object decodedItem = encodedItem.getValue();
				decodedItems.add(decodedItem);

				return decodedItems;
			}
		}

		// With no items value, both conversions find nothing and fall back to the raw value. The
		// returned list is shared and immutable, so callers must only read it.
		return Collections.EMPTY_LIST;
	}

}

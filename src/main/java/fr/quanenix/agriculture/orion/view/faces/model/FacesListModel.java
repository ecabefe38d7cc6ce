/*
 * Wraps a collection in a JSF ListDataModel so the same data serves JSF row iteration and the
 * ListModel operations. Both constructors go through setObjects, which rejects null and copies any
 * non-List collection into an ArrayList, so a List is wrapped from the start; clear() swaps in a
 * fresh empty list. Adds and removals act on the wrapped collection itself, while findObject
 * searches a copy.
 */
package fr.quanenix.agriculture.orion.view.faces.model;

import fr.quanenix.agriculture.orion.model.ListModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.faces.model.ListDataModel;

public class FacesListModel extends ListDataModel implements ListModel {

	public FacesListModel() {
		setObjects(new ArrayList());
	}

	public FacesListModel(Collection collection) {
		setObjects(collection);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void addObject(Object object) {
		((Collection) getWrappedData()).add(object);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void clear() {
		setWrappedData(new ArrayList());
	}

	@Override
	public Object getObjectAt(int index) {
		if (getWrappedData() instanceof List) {
			// An out-of-range index throws from List.get.
			return ((List) getWrappedData()).get(index);
		}
		return null;
	}

	public Collection getObjects() {
		return (Collection) getWrappedData();
	}

	@Override
	public final boolean isEmpty() {
		if (this.getRowCount() == 0) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public final void removeObject(Object object) {
		((List) getWrappedData()).remove(object);
	}

	@SuppressWarnings("unchecked")
	public void removeObjects(Collection objects) {
		((Collection) getWrappedData()).removeAll(objects);
	}

	@SuppressWarnings("unchecked")
	public void setObjects(Collection collection) {
		if (collection == null) {
			throw new IllegalStateException("Collection is null");
		}

		Collection result = collection;
		if (!(collection instanceof List)) {
			result = new ArrayList(collection);
		}

		try {
			setWrappedData(result);
		} catch (Exception e) {
			throw new IllegalStateException("Can not wrap data.", e);
		}
	}

	@SuppressWarnings("unchecked")
	public int findObject(final Object data) {
		final Collection collection = (Collection) getWrappedData();
		if (collection != null) {
			final ArrayList objects = new ArrayList(collection);
			// Returns the first position whose element equals the argument, or -1 when it is
			// absent.
			return objects.indexOf(data);
		}
		return -1;
	}

	@Override
	public int getSize() {
		final Collection collection = getObjects();
		if (collection != null) {
			return collection.size();
		}
		return 0;
	}
}

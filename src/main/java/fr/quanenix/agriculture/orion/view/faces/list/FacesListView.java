/*
 * Adapts a JSF list component and a repeat component to the ListView contract. Row count and
 * modified properties come from the list component. Paging, row selection and property lookups go
 * through the repeat component: the page index is turned into a first-row offset, selection calls
 * are forwarded only when it implements SelectableRows, and properties are found by a depth-first
 * search of its children. Size and page size are cached on each read so they still answer after
 * clean() drops both components. initialize() resets to page 0 once a repeat component is set.
 */
package fr.quanenix.agriculture.orion.view.faces.list;

import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.helper.CommonHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.view.FilterView;
import fr.quanenix.agriculture.orion.view.ListView;
import fr.quanenix.agriculture.orion.view.SelectableRows;
import fr.quanenix.agriculture.orion.view.ViewNotAvailableException;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.RepeatComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.list.AbstractListComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractInputPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacesListView implements ListView {

	private static final Logger LOGGER = LoggerFactory.getLogger(FacesListView.class);

	private AbstractListComponent listComponent;
	/**
	 * Gates getModifiedProperties: while false, it returns an empty map.
	 */
	private boolean modified = false;
	private String label = null;

	private RepeatComponent repeatComponent;

	public RepeatComponent getRepeatComponent() {
		return repeatComponent;
	}

	public void setRepeatComponent(RepeatComponent repeatComponent) {
		this.repeatComponent = repeatComponent;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void update() {
		// Rien
	}

	public void initialize() {
		if (getRepeatComponent() != null) {
			setPageIndex(0);
		}
	}

	/**
	 * The page index is stored even without a repeat component; the two caches keep the last
	 * values read and start at 0.
	 */
	private int pageIndex = 0;
	private int cachedPageSize;
	private int cachedSize;

	@Override
	public int getSize() {
		if (getListComponent() != null) {
			// The cache is refreshed on every call, so after clean() the last size read is
			// returned, or 0 if none was ever read.
			cachedSize = getListComponent().getSize();
		}
		return cachedSize;
	}

	@Override
	public int getEditedRow() throws ViewNotAvailableException {
		if (getRepeatComponent() != null) {
			return getRepeatComponent().getRowIndex();
		}
		throw new ViewNotAvailableException(Messages
				.getMessage("view.faces.FacesListView.viewNotAvailableException"));
	}

	public Integer[] getSelectedRows() throws ViewNotAvailableException {
		if (getRepeatComponent() == null) {
			throw new ViewNotAvailableException(Messages
					.getMessage("view.faces.FacesListView.viewNotAvailableException"));
		}

		// For a non-null component this behaves like instanceof; a non-selectable component yields
		// an empty array, not null.
		if (SelectableRows.class.isAssignableFrom(getRepeatComponent().getClass())) {
			return ((SelectableRows) getRepeatComponent()).getSelectedRows();
		} else {
			return new Integer[0];
		}
	}

	public void toggleSelection(Integer[] rowsIndex) {
		// Teste seulement que le composant gere la selection avant de
		// propager l'action.
		if (getRepeatComponent() instanceof SelectableRows) {
			((SelectableRows) getRepeatComponent()).toggleSelection(rowsIndex);
		}
	}

	public boolean isPropertyDisabled(String id) {
		AbstractInputPropertyComponent component = findInputPropertyComponent(id);
		// A missing component, including one whose lookup failed, is reported as disabled.
		if (component != null) {
			return component.isDisabled();
		} else {
			return true;
		}
	}

	public void setPropertyDisabled(String id, boolean disabled) {
		AbstractInputPropertyComponent component = findInputPropertyComponent(id);
		if (component != null) {
			ValueExpression valueExpression = component.getValueExpression("disabled");
			// The value is set only when "disabled" is not bound to an expression; otherwise the
			// call only logs and leaves the component unchanged.
			if (valueExpression == null) {
				component.setDisabled(disabled);
			} else {
				LOGGER.error("The property with id\"" + id + "\" is dynamically linked to component.");
			}
		}
	}

	public boolean isPropertyRendered(String propertyName) {
		AbstractPropertyComponent component = findPropertyComponent(propertyName);
		// A missing component is reported as not rendered.
		if (component != null) {
			return component.isRendered();
		} else {
			return false;
		}
	}

	public void setPropertyRendered(String propertyName, boolean rendered) {
		AbstractPropertyComponent component = findPropertyComponent(propertyName);
		if (component != null) {
			component.setRendered(rendered);
		}
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		if (getRepeatComponent() != null) {
			// The page index becomes a first-row offset, e.g. page 2 with 10 rows per page starts
			// at row 20.
			getRepeatComponent().setFirst(pageIndex * getPageSize());
		}
	}

	/**
	 * @see fr.quanenix.agriculture.orion.view.ListView#previousPage()
	 */
	public void previousPage() {
		if (!isOnFirstPage()) {
			setPageIndex(getPageIndex() - 1);
		}
	}

	/**
	 * @see fr.quanenix.agriculture.orion.view.ListView#nextPage()
	 */
	public void nextPage() {
		if (!isOnLastPage()) {
			setPageIndex(getPageIndex() + 1);
		}
	}

	public boolean isOnFirstPage() {
		if (getPageIndex() == 0) {
			return true;
		}
		return false;
	}

	public boolean isOnLastPage() {
		// Because getPageCount() is at least 1, a single page is both first and last, so neither
		// previousPage() nor nextPage() moves.
		if (getPageIndex() == getPageCount() - 1) {
			return true;
		}
		return false;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		if (getRepeatComponent() != null) {
			// The size is read from getMaxIt(), while setPageSize() writes through setRows().
			cachedPageSize = getRepeatComponent().getMaxIt();
		}
		return cachedPageSize;
	}

	public int getPageCount() {
		int size = getSize();
		int pageSize = getPageSize();
		// Ceiling division: 25 rows by 10 gives 2 + 1 = 3 pages, 20 rows gives 2; an empty list or
		// a zero page size gives 1 page.
		if ((size > 0) && (pageSize > 0)) {
			if (size % pageSize == 0) {
				return size / pageSize;
			} else {
				return (size / pageSize) + 1;
			}
		}
		return 1;
	}

	private AbstractInputPropertyComponent findInputPropertyComponent(String id) {
		try {
			// With no repeat component the search fails on its null root; the exception is logged
			// and null returned, as for any other failure.
			return (AbstractInputPropertyComponent) findChildInDepth(repeatComponent,
					AbstractInputPropertyComponent.class, "id", id);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	private AbstractPropertyComponent findPropertyComponent(String id) {
		try {
			return (AbstractPropertyComponent) findChildInDepth(repeatComponent, AbstractPropertyComponent.class, "id",
					id);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	public Map getModifiedProperties() {
		// A new map is built on each call.
		Map modifiedProperties = new HashMap();

		if (isModified() && listComponent != null) {
			listComponent.buildModifiedProperties(modifiedProperties, listComponent);
		}
		return modifiedProperties;
	}

	public AbstractListComponent getListComponent() {
		return listComponent;
	}

	public void setListComponent(AbstractListComponent listComponent) {
		this.listComponent = listComponent;
	}

	public String getShortLabel() {
		return null;
	}

	public void setShortLabel(String shortLabel) {
		// Rien
	}

	public void setSelectedRows(Integer[] rowsIndex) {
		// Teste seulement que le composant gere la selection avant de
		// propager l'action.
		if (getRepeatComponent() instanceof SelectableRows) {
			((SelectableRows) getRepeatComponent()).setSelectedRows(rowsIndex);
		}
	}

	public void setCheckedRows(Integer[] rowsIndex) {
		// Teste seulement que le composant gere la selection avant de
		// propager l'action.
		if (getRepeatComponent() instanceof SelectableRows) {
			((SelectableRows) getRepeatComponent()).setCheckedRows(rowsIndex);
		}
	}

	public void clean() {
		// Afterwards size and page size come from the caches, selection calls do nothing and
		// getEditedRow() and getSelectedRows() throw.
		this.listComponent = null;
		this.repeatComponent = null;
	}

	public String getIteratorName() {
		if (getRepeatComponent() != null) {
			return getRepeatComponent().getVar();
		}
		return null;
	}

	@Deprecated
	public String getControllerName() {
		// Each of the deprecated accessors always throws.
		throw new UnsupportedOperationException("Cette méthode est deprecated et n'est plus supporté");
	}

	@Deprecated
	public void setControllerName(String name) {
		throw new UnsupportedOperationException("Cette méthode est deprecated et n'est plus supporté");
	}

	@Deprecated
	public FilterView getFilterView() {
		throw new UnsupportedOperationException("Cette méthode est deprecated et n'est plus supporté");
	}

	public void inspectRow(Integer inspectedRowIndex) {
		// Teste seulement que le composant gere la selection avant de
		// propager l'action.
		if (getRepeatComponent() instanceof SelectableRows) {
			((SelectableRows) getRepeatComponent()).inspectRow(inspectedRowIndex);
		}
	}

	public void firstPage() {
		setPageIndex(0);
	}

	public void lastPage() {
		// With 25 rows and 10 per page this moves to index 2, whose first row is 20.
		setPageIndex(getPageCount() - 1);
	}

	public void setPageSize(int pageSize) {
		// Without a repeat component the call is ignored and the cache is left unchanged.
		if (getRepeatComponent() != null) {
			cachedPageSize = pageSize;
			getRepeatComponent().setRows(cachedPageSize);
		}
	}

	/**
	 * Depth-first, pre-order search: each child of the given type is tested by comparing its named
	 * bean property with the value, then its own subtree is searched before the next sibling. The
	 * first match is returned; the root itself is never tested, and exceptions from reading a
	 * property propagate to the caller.
	 */
	public static UIComponent findChildInDepth(UIComponent root, Class componentType, String propertyName,
			Object propertyValue) throws Exception {

		if (root.getChildCount() > 0) {
			for (Iterator it = root.getChildren().iterator(); it.hasNext();) {
				UIComponent child = (UIComponent) it.next();

				if (componentType.isAssignableFrom(child.getClass())) {
					Object childPropertyValue = BeanHelper.getPropertyValue(child, propertyName);
					if (CommonHelper.equals(childPropertyValue, propertyValue)) {
						// On a trouve le composant.
						return child;
					}
				}

				// On descend a l'interieur du composant.
				child = findChildInDepth(child, componentType, propertyName, propertyValue);
				// The recursive result reuses the variable; non-null means a match was found
				// deeper.
				if (child != null) {
					return child;
				}
			}
		}

		return null;
	}

}

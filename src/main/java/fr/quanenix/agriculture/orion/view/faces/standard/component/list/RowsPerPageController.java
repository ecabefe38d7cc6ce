/*
 * A list controller that offers a set of page sizes for the scrollable view of its container
 * controller and applies the chosen one. The allowed sizes come from a comma-separated string that
 * setRowsPerPageRanges parses into a sorted integer list. When the container sends "initialized",
 * "do refresh" or "queried", initialize rebuilds the list model of RowsPerPage choices from that
 * list, the view's size and its current page size. An "UPDATE_ROWS_PER_PAGE" event whose source is
 * this controller pushes the edited row's choice to the view and fires "ROWS_PER_PAGE_UPDATED" to
 * listeners.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.list;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.ControllerListener;
import fr.quanenix.agriculture.orion.model.ListModel;
import fr.quanenix.agriculture.orion.view.ListView;
import fr.quanenix.agriculture.orion.view.ScrollableView;
import fr.quanenix.agriculture.orion.view.ViewNotAvailableException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowsPerPageController extends ListController implements ControllerListener {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(RowsPerPageController.class);

	/**
	 * Appended to a container name to form the bean ref of its rows-per-page controller; both
	 * components in this package build refs this way.
	 */
	public static final String ROWS_PER_PAGE_CONTROLLER_REF_SUFFIX = "RowsPerPageCtrl";

	/**
	 * Last page size applied to the view; the component reads it during encoding to publish
	 * "currentRowsPerPage".
	 */
	private int currentNbRowsPerPage;

	/**
	 * Liste des nombres de rangees par pages possibles
	 */
	private List<Integer> rowsPerPageRangesList = null;

	/**
	 * Assumes the container's view is a ScrollableView, or the cast throws ClassCastException.
	 */
	public ScrollableView getScrolledView() {
		return (ScrollableView) getContainer().getView();
	}

	// Do nothing
	public void initialize(Class type, Controller parent) throws Exception {
	}

	// Do nothing
	protected void initialize(Collection collection, Controller parent) {
	}

	/**
	 * Requires rowsPerPageRangesList to be set first through setRowsPerPageRanges or
	 * setRowsPerPageRangesList, since it is read without a null check.
	 */
	protected void initialize() throws Exception {
		ListModel model = getListModel();
		// Clearing first keeps repeated container events from piling up duplicate choices.
		model.clear();
		int viewSize = getScrolledView().getSize();

		int pageSize = getScrolledView().getPageSize();
		// A page size already on the view but not configured is merged in and kept sorted: ranges
		// [10,25,50], view size 120, page size 30 gives [10,25,30,50]. The configured list itself
		// is changed, so the merged value stays for later calls.
		if (pageSize > 0 && pageSize < viewSize) {
			boolean addPageSizeToRowPerPageRange = !rowsPerPageRangesList
					.contains(pageSize);

			if (addPageSizeToRowPerPageRange) {
				rowsPerPageRangesList.add(pageSize);
				Collections.sort(rowsPerPageRangesList);
			}
		}

		for (Integer nbRows : rowsPerPageRangesList) {
			// Sizes larger than the view are left out: with [10,25,30,50] and a view size of 40,
			// the choices are 10, 25 and 30, then 40 is added below.
			if (nbRows <= viewSize) {
				boolean selected = pageSize == nbRows;
				model.addObject(new RowsPerPage(nbRows, selected));
			}
		}
		// Always offer the total size as a choice
		if (!rowsPerPageRangesList.contains(viewSize)) {
			model.addObject(new RowsPerPage(viewSize, false));
		}

		if (pageSize > 0) {
			setCurrentNbRowsPerPage(getScrolledView().getPageSize());
		} else {
			// No page size yet: use the smallest range
			int initialPageSize = rowsPerPageRangesList.get(0);
			getScrolledView().setPageSize(initialPageSize);
			setCurrentNbRowsPerPage(initialPageSize);
		}
	}

	/**
	 *
	 * @see fr.quanenix.agriculture.orion.event.ControllerListener#processControllerEvent(fr.quanenix.agriculture.orion.event.ControllerEvent)
	 */
	@Override
	public void processControllerEvent(ControllerEvent controllerEvent)
			throws Exception {
		// The container is matched by identity and this controller by equals; events from any
		// other source are ignored.
		if (controllerEvent.getSourceController() == getContainer()) {
			if (controllerEvent.getType().equals("initialized")
					|| controllerEvent.getType().equals("do refresh")
					|| controllerEvent.getType()
							.equals("queried")) {
				initialize();
			}
		} else if (this.equals(controllerEvent.getSourceController())) {
			if (controllerEvent.getType().equals("UPDATE_ROWS_PER_PAGE")) {
				updateRowsPerPage();
			}
		}
	}

	/**
	 * Update list according to rows per page property
	 *
	 * @throws Exception
	 */
	protected void updateRowsPerPage() throws Exception {
		// Reads the chosen size before storing and applying it, and fires only after the view's
		// page size has changed, so listeners such as the pager and slave lists see the new size.
		int nbRowsPerPage = getNbRowsPerPage();
		setCurrentNbRowsPerPage(nbRowsPerPage);
		getScrolledView().setPageSize(nbRowsPerPage);
		fireControllerEvent(new ControllerEvent(this, "ROWS_PER_PAGE_UPDATED", null));
	}

	/**
	 * @return the nbRowsPerPage
	 */
	public int getNbRowsPerPage() {
		// The edited row index selects the RowsPerPage entry in the list model built by
		// initialize.
		ListView scrollerView = (ListView) getView();
		try {
			int rowPerPageIndex = scrollerView.getEditedRow();
			RowsPerPage rowPerPage = (RowsPerPage) listModel
					.getObjectAt(rowPerPageIndex);
			return rowPerPage.getNbRows();
		} catch (ViewNotAvailableException e) {
			// When the view is not available, the view's current page size is returned, so
			// updateRowsPerPage leaves the size unchanged.
			return getScrolledView().getPageSize();
		}
	}

	public int getCurrentNbRowsPerPage() {
		return currentNbRowsPerPage;
	}

	public void setCurrentNbRowsPerPage(int currentNbRowsPerPage) {
		this.currentNbRowsPerPage = currentNbRowsPerPage;
	}

	/**
	 * @return the rowsPerPageRangesList
	 */
	public List getRowsPerPageRangesList() {
		// Returns the live list, not a copy, so changes made by the caller also affect initialize.
		return rowsPerPageRangesList;
	}

	/**
	 * @param rowsPerPageRangesList
	 *            the rowsPerPageRangesList to set
	 */
	public void setRowsPerPageRangesList(List<Integer> rowsPerPageRangesList) {
		this.rowsPerPageRangesList = rowsPerPageRangesList;
	}

	public void setRowsPerPageRanges(String rowsPerPageRanges) {
		// Null keeps the previous list; a non-null string always replaces it.
		if (rowsPerPageRanges == null) {
			return;
		}

		rowsPerPageRangesList = new ArrayList<Integer>();

		// Tokens are trimmed and bad ones are logged and skipped: "50, 10,abc,25" gives
		// [10,25,50].
		for (String token : Arrays.asList(rowsPerPageRanges.split(","))) {
			try {
				// Check if element is a number
				Integer nbRows = Integer.valueOf(token.trim());
				rowsPerPageRangesList.add(nbRows);
			} catch (NumberFormatException nfe) {
				LOGGER.info("Unable to parse integer " + token, nfe);
			}
		}

		// Sorting lets initialize treat the first element as the smallest size.
		Collections.sort(rowsPerPageRangesList);
	}
}

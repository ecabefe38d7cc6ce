/*
 * A JSF list component whose SlaveListController shows the objects of one property of the parent
 * controller. Its name and alias are that controller's parentProperty, and the parentProperty
 * attribute is copied to the controller both on injection and before controller initialization. On
 * injection it subscribes the slave controller to its container controller. When they resolve, it
 * also subscribes it to the container's rows-per-page controller (container ref plus the
 * rows-per-page suffix) and pager controller (container ref plus "PagerCtrl"), so page-size and
 * paging events reach it.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.list;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.controller.list.SlaveListController;
import fr.quanenix.agriculture.orion.view.AssignableProperty;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.SlaveList")
public class SlaveListComponent extends AbstractListComponent implements
		AssignableProperty {

	protected enum PropertyKeys {
		parentProperty,
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		// The name comes from the controller rather than the state helper, so it reflects whatever
		// parentProperty was last copied to the controller.
		SlaveListController slaveListController = (SlaveListController) getControllerInstance();
		String name = slaveListController.getParentProperty();
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAlias() {
		return getName();
	}

	/**
	 * Return the property of the parent controller corresponding to the list of
	 * object managed by this list.
	 *
	 * @return property name.
	 */
	public String getParentProperty() {
		return (String) getStateHelper()
				.eval(PropertyKeys.parentProperty);
	}

	/**
	 * Set the property of the parent controller corresponding to the list of
	 * object managed by this list.
	 *
	 * @param parentProperty property name.
	 */
	public void setParentProperty(String parentProperty) {
		getStateHelper().put(PropertyKeys.parentProperty, parentProperty);
	}

	@Override
	protected void injectController() {
		super.injectController();
		createDataValueExpressionToProvide();
		registerCtrlrAsCtrlListenerForContainerCtrl();
		registerCtrlrAsCtrlListenerForContainerRowsPerPageCtrl();
		registerCtrlrAsCtrlListenerForContainerPagerCtrl();

		// Copied after the listener wiring; prepareControllerInitialization copies it again.
		SlaveListController slavelistController = (SlaveListController) getControllerInstance();
		slavelistController.setParentProperty(getParentProperty());
	}

	@Override
	protected void prepareControllerInitialization() {
		super.prepareControllerInitialization();
		SlaveListController slavelistController = (SlaveListController) getControllerInstance();
		// Copying here puts the value in place before the controller initializes, even if the
		// attribute changed after injection.
		slavelistController.setParentProperty(getParentProperty());
	}

	protected void registerCtrlrAsCtrlListenerForContainerCtrl() {
		SlaveListController slaveListController = (SlaveListController) getControllerInstance();
		Controller container = slaveListController.getContainer();
		container.addControllerListener(slaveListController);
	}

	protected void registerCtrlrAsCtrlListenerForContainerRowsPerPageCtrl() {
		SlaveListController slaveListController = (SlaveListController) getControllerInstance();
		String containerRef = getContainerRef();
		String parentRowPerPageControllerRef = containerRef
				+ RowsPerPageController.ROWS_PER_PAGE_CONTROLLER_REF_SUFFIX;
		// Resolves to null when the container has no rows-per-page controller; the slave list then
		// gets no page-size events.
		Controller parentRowPerPageController = (Controller) resolveRef(parentRowPerPageControllerRef);
		if (null != parentRowPerPageController) {
			parentRowPerPageController.addControllerListener(slaveListController);
		}
	}

	protected void registerCtrlrAsCtrlListenerForContainerPagerCtrl() {
		SlaveListController slaveListController = (SlaveListController) getControllerInstance();
		String containerRef = getContainerRef();
		String parentPagerControllerRef = containerRef
				+ "PagerCtrl";
		// Same pattern for the pager: when nothing resolves, no listener is added.
		Controller parentPagerController = (Controller) resolveRef(parentPagerControllerRef);

		if (parentPagerController != null) {
			parentPagerController.addControllerListener(slaveListController);
		}
	}

}

/*
 * A JSF component that binds a RowsPerPageController to the enclosing list component. When the
 * page gives no controller ref, injectController registers a session-scoped controller bean named
 * after the parent list's controller plus the rows-per-page suffix. It then passes the
 * rowsPerPageRanges attribute to that controller and wires events: the controller listens to its
 * container, and the container's pager controller, if it resolves, listens to the controller. The
 * controller's listModel is exposed as the "data" value expression, and repeat components are
 * bound to the controller view's repeatComponent property. During encoding it publishes
 * currentRowsPerPage, objectCount, maxObjects and diff in the request map, and removes only
 * currentRowsPerPage afterwards.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.list;

import fr.quanenix.agriculture.o2.kernel.BeanDefinition;
import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.controller.pager.PagerController;
import fr.quanenix.agriculture.orion.model.ListModel;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.DataProvider;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.RepeatBinder;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.RepeatComponent;

import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent("orion.component.RowsPerPageController")
public class RowsPerPageControllerComponent extends AbstractBaseComponent
		implements DataProvider, RepeatBinder {

	/**
	 * Name of the repeat component property in the controller's view.
	 */
	protected static final String REPEAT_COMPONENT_REF_IN_VIEW = "repeatComponent";

	/**
	 * Clef de mappage du nombre de lignes affichées
	 */
	private static final String CURRENT_ROWS_PER_PAGE_KEY = "currentRowsPerPage";

	private static final Logger LOGGER = LoggerFactory
			.getLogger(RowsPerPageControllerComponent.class);

	/**
	 * Used both as the bean name and as the class name when the controller bean is defined
	 * dynamically.
	 */
	protected static final String DEFAULT_CONTROLLER_CLASSNAME = "fr.quanenix.agriculture.orion.view.faces.standard.component.list.RowsPerPageController";

	public static final String ROLE = "rowsperpage";

	/**
	 * Used to check for and register the controller bean when the page does not name one.
	 */
	@Inject
	Kernel kernel;

	/**
	 * Keys under which attributes are kept in the component's state helper.
	 */
	protected enum PropertyKeys {
		rowsPerPageRanges, contentPath,
	}

	public RowsPerPageControllerComponent() {
	}

	public String getContentPath() {
		return (String) getStateHelper()
				.eval(PropertyKeys.contentPath);
	}

	public void setContentPath(String contentPath) {
		getStateHelper().put(PropertyKeys.contentPath, contentPath);
	}

	/**
	 * @return the rowsPerPageRanges
	 */
	public String getRowsPerPageRanges() {
		return (String) getStateHelper()
				.eval(PropertyKeys.rowsPerPageRanges);
	}

	/**
	 * @param rowsPerPageRanges
	 *            the rowsPerPageRanges to set
	 */
	public void setRowsPerPageRanges(String rowsPerPageRanges) {
		// Blank values are not stored, so the getter keeps any earlier value or null. A null value
		// is later ignored by the controller's setRowsPerPageRanges.
		if (StringUtils.isNotBlank(rowsPerPageRanges)) {
			getStateHelper().put(PropertyKeys.rowsPerPageRanges,
					rowsPerPageRanges);
		}
	}

	/**
	 * For a container named "orders", this gives "ordersRowsPerPageCtrl".
	 */
	protected final String buildRowsPerPageControllerRefFromContainer(
			String containerName) {
		return containerName
				+ RowsPerPageController.ROWS_PER_PAGE_CONTROLLER_REF_SUFFIX;
	}

	/**
	 * Throws IllegalStateException when there is no enclosing list component. The ref is derived
	 * from the container controller's name, so components under the same container share one bean.
	 */
	protected final void registerDynamicRowsPerPageController()
			throws IllegalStateException {
		// Retreiving container attributes
		AbstractListComponent parentListComponent = (AbstractListComponent) findParentComponentOfType(AbstractListComponent.class);
		if (parentListComponent == null) {
			throw new IllegalStateException(
					"Can not find parent ListComponent.");
		}

		Controller containerController = parentListComponent
				.getControllerInstance();
		String containerName = containerController.getName();
		String rowsPerPageControllerRefName = buildRowsPerPageControllerRefFromContainer(containerName);

		// An existing definition is reused rather than registered again.
		if (kernel.containsBean(rowsPerPageControllerRefName)) {
			LOGGER.trace(String.format(
					"Kernel already contains RowPerPageController %s",
					rowsPerPageControllerRefName));
		} else {
			BeanDefinition rowsPerPageBeanDef = kernel
					.createBeanDefinition(
							DEFAULT_CONTROLLER_CLASSNAME,
							DEFAULT_CONTROLLER_CLASSNAME, "session");
			kernel.registerBean(rowsPerPageControllerRefName,
					rowsPerPageBeanDef);
		}

		// Every later lookup, including the data and repeat bindings, goes through this ref.
		setControllerRef(rowsPerPageControllerRefName);
	}

	/**
	 * Inject the controller in the target view.
	 */
	@Override
	protected void injectController() {
		// The dynamic bean is registered only when the page set no controller ref, and before
		// super.injectController() so that call has a ref to resolve.
		if (getControllerRef() == null) {
			registerDynamicRowsPerPageController();
		}

		super.injectController();

		createDataValueExpressionToProvide();

		// The ranges and the listener wiring use getControllerInstance, so they come after
		// super.injectController().
		RowsPerPageController controller = (RowsPerPageController) getControllerInstance();
		controller.setRowsPerPageRanges(getRowsPerPageRanges());

		registerCtrlrAsCtrlListenerForContainerCtrl();
		registerPagerCtrlAsCtrlListenerForCtrl();
	}

	/**
	 * Register the controller instance as listener of its container controller.
	 */
	protected void registerCtrlrAsCtrlListenerForContainerCtrl() {
		RowsPerPageController controller = (RowsPerPageController) getControllerInstance();
		// The controller then receives the container's "initialized", "do refresh" and "queried"
		// events, which rebuild its choices.
		Controller container = controller.getContainer();
		container.addControllerListener(controller);
	}

	protected void registerPagerCtrlAsCtrlListenerForCtrl() {
		RowsPerPageController controller = (RowsPerPageController) getControllerInstance();
		String containerRef = getContainerRef();
		// The pager ref is the container ref plus "PagerCtrl"; if it does not resolve to a
		// controller, no pager is wired.
		String pagerControllerRef = containerRef
				+ "PagerCtrl";
		PagerController pagerController = (PagerController) resolveRef(pagerControllerRef);
		if (null != pagerController) {
			controller.addControllerListener(pagerController);
		}
	}

	/**
	 * Does nothing.
	 *
	 * @throws IllegalStateException
	 */
	protected final void sendInitializeEvent() throws IllegalStateException {
	}

	@Override
	public void bind(RepeatComponent repeatComponent) {
		// Joins the controller ref, "view" and "repeatComponent" into an expression. That
		// expression becomes the repeat component's binding, and the component is also written
		// through it right away so the view holds it at once.
		String repeatBinding = createRepeatBinding();
		FacesContext facesContext = getFacesContext();
		ELContext elContext = facesContext.getELContext();
		ExpressionFactory expressionFactory = facesContext.getApplication()
				.getExpressionFactory();
		ValueExpression valueExpression = expressionFactory
				.createValueExpression(elContext, repeatBinding,
						UIComponent.class);
		repeatComponent.setValueExpression("binding", valueExpression);
		valueExpression.setValue(elContext, repeatComponent);
	}

	private String createRepeatBinding() {
		BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
		bindingExpressionBuffer.addElement(getControllerRef());
		bindingExpressionBuffer.addElement("view");
		bindingExpressionBuffer.addElement(REPEAT_COMPONENT_REF_IN_VIEW);
		return bindingExpressionBuffer.getExpression();
	}

	/**
	 * Points at the controller's listModel, which initialize fills with RowsPerPage choices.
	 */
	private String createDataBindingExpression() {
		BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
		bindingExpressionBuffer.addElement(getControllerRef());
		bindingExpressionBuffer.addElement("listModel");
		return bindingExpressionBuffer.getExpression();
	}

	private ValueExpression createDataValueExpression(
			FacesContext facesContext, String dataBinding) {
		ELContext elContext = facesContext.getELContext();
		ExpressionFactory expressionFactory = facesContext.getApplication()
				.getExpressionFactory();
		ValueExpression valueExpression = expressionFactory
				.createValueExpression(elContext, dataBinding, ListModel.class);
		return valueExpression;
	}

	protected void createDataValueExpressionToProvide() {
		String dataBinding = createDataBindingExpression();
		FacesContext facesContext = getFacesContext();
		ValueExpression valueExpression = createDataValueExpression(
				facesContext, dataBinding);
		// Kept in the attributes under "data"; getDatas returns null until injectController has
		// run.
		getAttributes().put("data", valueExpression);
	}

	@Override
	public ValueExpression getDatas() {
		return (ValueExpression) getAttributes().get("data");
	}

	@Override
	public void prepareEncode(FacesContext facesContext) {
		super.prepareEncode(facesContext);

		// Published before the body renders so markup can highlight the current size;
		// terminateEncode removes it.
		putCurrentRowsPerPageInContext();

		// Null when there is no enclosing list; instanceof is false for null, so the request-map
		// block is then skipped.
		AbstractListComponent parentListComponent = (AbstractListComponent) findParentComponentOfType(AbstractListComponent.class);

		if (parentListComponent instanceof AbstractListComponent) {
			Map requestMap = getFacesContext().getExternalContext()
					.getRequestMap();
			ListController listController = (ListController) parentListComponent
					.getControllerInstance();
			int objectCount = listController.getListView().getSize();
			requestMap.put("objectCount", objectCount);

			// Only a ListComponent parent supplies a maximum; otherwise it is 0. With maxObjects
			// 100 and 40 objects, diff is 60; with no maximum, diff is -40.
			Integer maxObjects = null;
			if (parentListComponent instanceof ListComponent) {
				maxObjects = ((ListComponent) parentListComponent)
						.getMaxObjects();
			}

			if (maxObjects == null) {
				maxObjects = 0;
			}
			requestMap.put("maxObjects", maxObjects);
			requestMap.put("diff", maxObjects - objectCount);
		}
	}

	@Override
	protected void terminateEncode(FacesContext facesContext) {
		super.terminateEncode(facesContext);
		// Only currentRowsPerPage is removed; objectCount, maxObjects and diff stay in the request
		// map.
		removeCurrentRowsPerPageFromContext();
	}

	private void putCurrentRowsPerPageInContext() {
		RowsPerPageController rowsPerPageController = (RowsPerPageController) getControllerInstance();
		int currentNbRowsPerPage = rowsPerPageController
				.getCurrentNbRowsPerPage();
		Map requestMap = getFacesContext().getExternalContext().getRequestMap();
		// Clé de l'élément "currentRowsPerPage"
		requestMap.put(CURRENT_ROWS_PER_PAGE_KEY, currentNbRowsPerPage);
	}

	private void removeCurrentRowsPerPageFromContext() {
		Map requestMap = getFacesContext().getExternalContext().getRequestMap();
		requestMap.remove(CURRENT_ROWS_PER_PAGE_KEY);
	}
}

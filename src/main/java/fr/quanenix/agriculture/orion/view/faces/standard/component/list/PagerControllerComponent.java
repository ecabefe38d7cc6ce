/*
 * Drives paging for an enclosing list component. When no controller reference is given, it names a
 * PagerController after the nearest ancestor list component's controller plus "PagerCtrl". If the
 * injected Kernel lacks that bean, it registers a definition built from the PagerController class
 * name and "session", then uses that name as its reference. After injection it exposes the pager's
 * listModel as the "data" expression and binds repeat components into the pager's view. The pager
 * controller is made a listener of its container controller and, when it resolves, of the
 * "<containerRef>RowsPerPageCtrl" controller. During encoding the current page index plus one is
 * published in the request map.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.list;

import fr.quanenix.agriculture.o2.kernel.BeanDefinition;
import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.Controller;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent(value="orion.component.PagerController")
public class PagerControllerComponent extends AbstractBaseComponent 
	implements DataProvider, RepeatBinder {
	
	/**
	 * isRepositionning falls back to true when this key is unset.
	 */
	protected static enum PropertyKeys {
		repositionning
		;
	}

	protected static final String REPEAT_COMPONENT_REF_IN_VIEW = "repeatComponent";

	/**
	 * Request-map key for the displayed page number, present only between prepareEncode and
	 * terminateEncode.
	 */
	private static final String CURRENT_DISPLAY_PAGE_INDEX_KEY = "currentDisplayPageIndex";
	
    private static final Logger LOGGER = 
            LoggerFactory.getLogger( PagerControllerComponent.class );

	/**
	 * Passed as both of the first two arguments when the pager bean definition is created.
	 */
	protected static final String DEFAULT_CONTROLLER_CLASSNAME = 
			"fr.quanenix.agriculture.orion.controller.pager.PagerController" ;	
	public static final String ROLE = 
			"pager";

	
	public void setRepositionning( boolean p_repositioning ) {
		this.getStateHelper().put( PropertyKeys.repositionning, p_repositioning );
	}	
	

	public boolean isRepositionning() {
		return (Boolean)this.getStateHelper().eval( PropertyKeys.repositionning, true );
	}
	

	/**
	 * Starts with the given component itself and walks parents upward, returning null once the
	 * root's null parent is reached.
	 */
	protected final AbstractListComponent findParentListComponent(
			UIComponent fromUIComponent ) {
		if( null == fromUIComponent ) {
			return null;
		} else {
			if ( fromUIComponent instanceof AbstractListComponent ) {
				return (AbstractListComponent)fromUIComponent;
			} else {
				return this.findParentListComponent(fromUIComponent.getParent());
			}
		}
	}
	
	protected final String buildPagerControllerRefFromContainer( String p_ctrlRef ) {
		// Example: a container controller named "orders" gives "ordersPagerCtrl".
		return new StringBuilder()
		.append( p_ctrlRef )
		.append( "PagerCtrl" ).toString();
	}	
	

	/**
	 * Registers the PagerController in the Kernel, named after the 
	 * controller of the parent list component, if not already there.
	 */
	protected final void registerDynamicPagerController() throws IllegalStateException {
		AbstractListComponent parentListComponent = this.findParentListComponent(this);
		if (null == parentListComponent) {
			throw new IllegalStateException("Can not find parent ListComponent.");
		} else {
			Controller containerController = parentListComponent.getControllerInstance(); 
			// The bean name comes from the container controller's getName, and an existing bean of
			// that name is reused as is, so pagers under lists whose controllers share a name
			// share one bean.
			String containerName = containerController.getName();
			String pagerControllerRefName = buildPagerControllerRefFromContainer(containerName);
			if ( kernel.containsBean( pagerControllerRefName ) ) {
				LOGGER.trace(String.format("Kernel already contains PagerController %s",pagerControllerRefName));
			} else {
				BeanDefinition pagerCtrlBeanDef = 
						kernel.createBeanDefinition(
								DEFAULT_CONTROLLER_CLASSNAME, 
								DEFAULT_CONTROLLER_CLASSNAME, 
								"session"
						);
				kernel.registerBean(pagerControllerRefName, pagerCtrlBeanDef);
			}
			// The ref is set whether the bean was just registered or already present.
			this.setControllerRef(pagerControllerRefName);
		}
	}	
	
	@Override
	protected void injectController() {
		// Only a missing ref triggers registration, and it runs before the superclass injection so
		// the generated ref is already in place; the later steps use the controller instance and
		// so follow the injection.
		if (null == this.getControllerRef()) {
			this.registerDynamicPagerController();
		}
		super.injectController();
		this.createDataValueExpressionToProvide();
		this.registerCtrlrAsCtrlListenerForContainerCtrl();
		this.registerCtrlrAsCtrlListenerForRowsPerPageCtrl();
	}

	protected void registerCtrlrAsCtrlListenerForContainerCtrl() {
		PagerController controller = (PagerController)this.getControllerInstance();
		Controller container = controller.getContainer();
		// Subscribes the pager to its container controller so events fired there reach the pager.
		container.addControllerListener(controller);
	}
	
	protected void registerCtrlrAsCtrlListenerForRowsPerPageCtrl() {
		PagerController controller = (PagerController)this.getControllerInstance();
		String containerRef = this.getContainerRef();
		// Example: container ref "orders" resolves "ordersRowsPerPageCtrl"; when that resolves to
		// null no listener is added.
		String rowPerPageControllerRef = new StringBuilder().append(containerRef)
				.append("RowsPerPageCtrl").toString();
		Controller rowPerPageController = (Controller)resolveRef(rowPerPageControllerRef);
		if (null != rowPerPageController) { 
			rowPerPageController.addControllerListener(controller);
		}
	}


	/**
	 * Kept empty and final, so no subclass can send an initialize event from here.
	 */
	protected final void sendInitializeEvent() throws IllegalStateException {
		/* pas d'utilité pour un pagerController */
	}

	
	/* 
	 * binding = #{<controllerRef>.view.repeatComponent}
	 */
	@Override
	public void bind( RepeatComponent repeatComponent ) {
		// Same contract as the list component's bind, but the expression targets the pager
		// controller's view.
		String repeatBinding = createRepeatBinding();
	
		FacesContext facesContext = this.getFacesContext();
		ELContext elContext  = facesContext.getELContext();
		ExpressionFactory expressionFactory = 
				facesContext.getApplication().getExpressionFactory();
		ValueExpression valueExpression = 
				expressionFactory.createValueExpression(elContext, repeatBinding,  UIComponent.class);
		repeatComponent.setValueExpression("binding" , valueExpression);
		valueExpression.setValue(elContext, repeatComponent);		
	}
	
	
	private String createRepeatBinding() {
		BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
		bindingExpressionBuffer.addElement(this.getControllerRef()) ;
		bindingExpressionBuffer.addElement("view");
		bindingExpressionBuffer.addElement(REPEAT_COMPONENT_REF_IN_VIEW);
		return bindingExpressionBuffer.getExpression();
	}

	/**
	 * binding => #{<controllerRef>.listModel}<br>
	 */
	private String createDataBindingExpression() {
		BindingExpressionBuffer bindingExpressionBuffer = 
				new BindingExpressionBuffer();
		bindingExpressionBuffer.addElement(this.getControllerRef()) ;
		bindingExpressionBuffer.addElement("listModel");
		return bindingExpressionBuffer.getExpression();
	}
	
	private ValueExpression createDataValueExpression( FacesContext p_facesContext
			, String p_dataBinding ) {
		ELContext elContext  = p_facesContext.getELContext();
		ExpressionFactory expressionFactory = 
				p_facesContext.getApplication().getExpressionFactory();
		ValueExpression valueExpression = expressionFactory.createValueExpression(elContext
				, p_dataBinding , ListModel.class);
		return valueExpression;
	}

	/**
	 * Unlike the list component, this expression resolves against the pager controller's
	 * listModel, so consumers of getDatas iterate the pager's model.
	 */
	protected void createDataValueExpressionToProvide() {
		String dataBinding = createDataBindingExpression();
		FacesContext facesContext = this.getFacesContext();
		ValueExpression valueExpression = createDataValueExpression(
				facesContext, dataBinding);
		this.getAttributes().put("data" , valueExpression);
	}

	@Override
	public ValueExpression getDatas() {
		// Returns null until injectController has stored the expression.
		return (ValueExpression)getAttributes().get( "data" );
	}	


	@Override
	public void prepareEncode( FacesContext facesContext ) {
		super.prepareEncode(facesContext);
		this.putCurrentPageIndexInContext();
	}

	@Override
	protected void terminateEncode( FacesContext facesContext ) {
		super.terminateEncode(facesContext);
		this.removeCurrentPageIndexFromContext();
	}

	private void putCurrentPageIndexInContext() {
		PagerController pagerController = (PagerController)this.getControllerInstance();
		// The page index is stored plus one, so an index of 0 is published as 1.
		int currentPageIndex = pagerController.getScrolledView().getPageIndex();
		Map<String, Object> requestMap = this.getFacesContext().getExternalContext()
				.getRequestMap();
		requestMap.put(CURRENT_DISPLAY_PAGE_INDEX_KEY, currentPageIndex+1);
	}


	private void removeCurrentPageIndexFromContext() {
		Map<String, Object> requestMap = this.getFacesContext().getExternalContext()
				.getRequestMap();
		requestMap.remove(CURRENT_DISPLAY_PAGE_INDEX_KEY);
	}

	/**
	 * Injected kernel that registerDynamicPagerController queries and registers pager beans into.
	 */
	@Inject
	Kernel kernel;

}

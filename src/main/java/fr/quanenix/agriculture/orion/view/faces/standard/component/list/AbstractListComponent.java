/*
 * Connects a list component to its ListController through EL expressions. During controller
 * initialization it writes itself into the controller's view through a binding expression. It
 * stores a ListModel value expression under the "data" attribute for DataProvider consumers, and
 * copies the keepSelection and exit-without-save settings onto the controller. The controller
 * reference starts every expression built here, so it must be set before these steps run. While
 * encoding, the list view's size is put in the request map under a fixed key and removed when
 * encoding ends, so only rendering between prepareEncode and terminateEncode sees it.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.list;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.model.ListModel;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.ListView;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.DataProvider;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.RepeatBinder;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.RepeatComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.model.ModelComponent;

import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractListComponent extends ModelComponent 
		implements DataProvider, RepeatBinder {
	
	/**
	 * State-helper keys; keepSelection falls back to false when neither a local value nor a value
	 * expression is set.
	 */
	protected static enum PropertyKeys {
		keepSelection
		;
	}

	private static final Logger LOGGER = 
			LoggerFactory.getLogger(AbstractListComponent.class);
	
	/**
	 * Property names on the controller's view that the component and repeat bindings write into.
	 */
	protected static final String LIST_COMPONENT_REF_IN_VIEW = "listComponent";
	protected static final String REPEAT_COMPONENT_REF_IN_VIEW = "repeatComponent";
	/**
	 * Request-map key under which the list view size is visible only while this component encodes.
	 */
	private static final String CURRENT_LIST_SIZE_KEY = "currentListSize";
	

	/**
	 * Builds #{<controllerRef>.listModel} and compiles it with ListModel as the expected type. The
	 * expression is stored without being evaluated, so the model is resolved each time getDatas'
	 * caller evaluates it.
	 */
	protected void createDataValueExpressionToProvide() {
		String dataBinding = createDataBindingExpression();
		FacesContext facesContext = this.getFacesContext();
		ValueExpression valueExpression = createDataValueExpression(
				facesContext, dataBinding);
		this.getAttributes().put( "data" , valueExpression );
	}

	/* 
	 * binding = #{<controllerRef>.view.listComponent}
	 */
	protected void bindComponentToControllerView() {
		BindingExpressionBuffer bindingExpressionBuffer = 
				new BindingExpressionBuffer();
		bindingExpressionBuffer.addElement(this.getControllerRef()) ;
		bindingExpressionBuffer.addElement("view");
		bindingExpressionBuffer.addElement(LIST_COMPONENT_REF_IN_VIEW);
		
		FacesContext facesContext = this.getFacesContext();
		ELContext elContext  = facesContext.getELContext();
		ExpressionFactory expressionFactory = 
				facesContext.getApplication().getExpressionFactory();
		ValueExpression valueExpression = 
				expressionFactory.createValueExpression(elContext, 
						bindingExpressionBuffer.getExpression(), UIComponent.class);
		// setValue assigns this component to the controller's view property at once, and keeping
		// the same expression as the "binding" attribute lets JSF set the component through that
		// property as it does for any binding.
		valueExpression.setValue(elContext, this);		
		this.setValueExpression("binding" , valueExpression);
		
	}	

	/* 
	 * binding = #{<controllerRef>.view.repeatComponent}
	 */
	@Override
	public void bind( RepeatComponent repeatComponent ) {
		// Each repeat component handed in is bound to #{<controllerRef>.view.repeatComponent} and
		// pushed into that property immediately, so the controller's view holds the most recently
		// bound one.
		String repeatBinding = createRepeatBinding();

		FacesContext facesContext = this.getFacesContext();
		ELContext elContext  = facesContext.getELContext();
		ExpressionFactory expressionFactory = 
				facesContext.getApplication().getExpressionFactory();
		ValueExpression valueExpression = 
				expressionFactory.createValueExpression(elContext, 
						repeatBinding,  UIComponent.class);
		repeatComponent.setValueExpression("binding" , valueExpression);
		valueExpression.setValue(elContext, repeatComponent);		
	}
	
	protected void sendRefreshEvent()  throws IllegalStateException {
		try {
			// Any exception while resolving the controller or firing the event, including a null
			// controller, is logged and rethrown as IllegalStateException naming the controller
			// ref.
			LOGGER.trace( new StringBuilder()
			.append(String.format("Send DO_REFRESH event to %s", this.getControllerRef()))
			.append(" Listeners").toString());
			Controller businessController = this.getControllerInstance();
			ControllerEvent controllerEvent = new ControllerEvent(
					businessController, "do refresh", null);
			businessController.fireControllerEvent(controllerEvent);
		} catch( Exception e) {
			String message = 
					String.format("Unable to refresh controller %s cause %s ",
							this.getControllerRef(), e.getMessage());
			LOGGER.error(message, e);
			throw new IllegalStateException(message, e);
		}		
	}
	
	private String createRepeatBinding() {
		BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
		bindingExpressionBuffer.addElement(this.getControllerRef()) ;
		bindingExpressionBuffer.addElement("view");
		bindingExpressionBuffer.addElement(REPEAT_COMPONENT_REF_IN_VIEW);
		return bindingExpressionBuffer.getExpression();
	}


	public boolean isKeepSelection() {
		// The cast to Boolean works on an unset key because eval falls back to false.
		return (Boolean)this.getStateHelper().eval( PropertyKeys.keepSelection, false);
	}

	public void setKeepSelection(boolean p_keepSelection) {
		this.getStateHelper().put( PropertyKeys.keepSelection, p_keepSelection );
	}

	@Override
	protected void prepareControllerInitialization() {
		this.bindComponentToControllerView();
		this.createDataValueExpressionToProvide();
		// The cast throws ClassCastException if the referenced controller is not a ListController;
		// the exit-without-save value comes from the ModelComponent superclass.
		ListController listController = (ListController)this.getControllerInstance();
		listController.setKeepSelection( this.isKeepSelection() );
		listController.setExitWithoutSave(getExitWithoutSave());
	}
	
	@Override
	protected void terminateControllerInitialization() {}


	@Override
	public void prepareEncode(FacesContext facesContext) {
		// The superclass prepares first and the size is published afterwards, so the key exists
		// for the whole encode.
		super.prepareEncode(facesContext);
		this.putCurrentSizeInContext();
	}
	
	@Override
	protected void terminateEncode(FacesContext facesContext) {
		// The key is removed only after the superclass finishes, so it stays readable until the
		// end of encoding.
		super.terminateEncode(facesContext);
		this.removeCurrentSizeFromContext();
	}
	
	private void putCurrentSizeInContext() {
		ListController listController = (ListController)this.getControllerInstance();
		// The size comes from the controller's ListView, which can differ from getSize, which
		// reads the ListModel.
		ListView listView = listController.getListView();
		int currentSize = listView.getSize();
		Map<String, Object> requestMap = this.getFacesContext().getExternalContext()
				.getRequestMap();
		requestMap.put(CURRENT_LIST_SIZE_KEY , currentSize);
	}

	
	private void removeCurrentSizeFromContext() {
		Map<String, Object> requestMap = this.getFacesContext().getExternalContext()
				.getRequestMap();
		requestMap.remove(CURRENT_LIST_SIZE_KEY);
	}
	
	@Override
	public ValueExpression getDatas() {
		// Returns null until createDataValueExpressionToProvide has stored the expression.
		return (ValueExpression)getAttributes().get("data");
	}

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

	public int getSize() {
		// Reads the controller's ListModel on every call rather than the request-scoped view size.
		ListController listController = (ListController)this.getControllerInstance();
		ListModel listModel = listController.getListModel();
		return listModel.getSize();
	}

}

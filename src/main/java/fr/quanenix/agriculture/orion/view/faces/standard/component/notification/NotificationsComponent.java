package fr.quanenix.agriculture.orion.view.faces.standard.component.notification;

import fr.quanenix.agriculture.orion.model.ListModel;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.DataProvider;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.RepeatBinder;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.RepeatComponent;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This component is used as a view component for the NotificationsController, to handle the display of notif of the session
 * 
 * 
 */
@FacesComponent(value = "orion.component.Notifications")
public class NotificationsComponent extends AbstractBaseComponent implements DataProvider, RepeatBinder {
	/**
	 * Logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(NotificationsComponent.class);
	/**
	 * Role
	 */
	public static final String ROLE = "notifications";

	/**
	 * Builds a new component
	 */
	public NotificationsComponent() {

		super();
	}

	/**
	 * Name of repeat component reference in view
	 */
	protected static final String REPEAT_COMPONENT_REF_IN_VIEW = "repeatComponent";

	/**
	 * Get the delay
	 * 
	 * @return delay
	 */
	public Integer getDelay() {
		// Null when the delay is neither set nor bound; no default is applied here.
		return (Integer) getStateHelper().eval(PropertyKeys.delay, null);
	}

	/**
	 * Set the delay
	 * 
	 * @param delay
	 *            delay
	 */
	public void setDelay(Integer delay) {
		getStateHelper().put(PropertyKeys.delay, delay);
	}

	/**
	 * After this, the controller is available
	 */
	@Override
	protected void injectController() {

		// The controller is injected
		super.injectController();

		// The data value expression, to provide to repeat
		createDataValueExpressionToProvide();
	}

	/**
	 * Data binder for nested repeat component : put repeat into view
	 * 
	 * @param repeatComponent
	 *            nested repeat component
	 */
	public void bind(RepeatComponent repeatComponent) {

		// The binding expression
		String repeatBinding = createRepeatBinding();
		// The faces context, ...
		FacesContext facesContext = getFacesContext();
		// The expression points at the repeat slot of the controller's view. Setting it below
		// stores the repeat instance there, so the controller can reach the component it renders
		// with.
		ELContext elContext = facesContext.getELContext();
		ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
		// and now the expression
		ValueExpression valueExpression = expressionFactory.createValueExpression(elContext, repeatBinding,
				UIComponent.class);
		// Setting the binding expression
		repeatComponent.setValueExpression("binding", valueExpression);
		// Start the data binding
		valueExpression.setValue(elContext, repeatComponent);
	}

	/**
	 * Return the binding expression of the content.
	 * 
	 * @return binding in string form
	 */
	private String createRepeatBinding() {

		// The elements must stay in this order: controller reference, then view, then the repeat
		// slot name.
		BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
		bindingExpressionBuffer.addElement(getControllerRef());
		bindingExpressionBuffer.addElement("view");
		bindingExpressionBuffer.addElement(REPEAT_COMPONENT_REF_IN_VIEW);
		return bindingExpressionBuffer.getExpression();
	}

	/**
	 * Return the binding expression of the content.
	 * 
	 * @return binding in string form
	 */
	private String createDataBindingExpression() {

		BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
		// getControllerRef must already resolve here. This method is reached from injectController
		// only after super.injectController() has run, so building the data expression earlier
		// would have no controller.
		bindingExpressionBuffer.addElement(getControllerRef());
		bindingExpressionBuffer.addElement("listModel");
		return bindingExpressionBuffer.getExpression();
	}

	/**
	 * Create the data expression
	 * 
	 * @param facesContext
	 *            the faces context, to build the value expression
	 * @param dataBinding
	 *            the data binding expression
	 * @return the data value expression
	 */
	private ValueExpression createDataValueExpression(FacesContext facesContext, String dataBinding) {

		ELContext elContext = facesContext.getELContext();
		ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
		// Typed as ListModel. The expression is only built here and evaluated later by the repeat,
		// so a missing listModel property surfaces then, not now.
		ValueExpression valueExpression = expressionFactory.createValueExpression(elContext, dataBinding,
				ListModel.class);
		return valueExpression;
	}

	/**
	 * Create a data value expression and publish it in a map
	 */
	protected void createDataValueExpressionToProvide() {

		// The data binding expression
		String dataBinding = createDataBindingExpression();
		// Getting the faces context
		FacesContext facesContext = getFacesContext();
		// The data value expression
		ValueExpression valueExpression = createDataValueExpression(facesContext, dataBinding);
		// Set the data into attributes
		getAttributes().put("data", valueExpression);
	}

	/**
	 * Data provider : the value expression of datas
	 * 
	 * @return value expression of data
	 */
	public ValueExpression getDatas() {
		// Null until injectController has published the expression. The key must match the one
		// used in createDataValueExpressionToProvide.
		return (ValueExpression) getAttributes().get("data");
	}

	/**
	 * Private enumeration for keys of component's properties
	 * 
	 */
	protected enum PropertyKeys {

		/**
		 * Name used both as the state key and as the attribute a bound expression is looked up by.
		 */
		delay;
	}

}

/*
 * A query form whose value and preference bindings point at the controller's scenario model, and
 * which refuses to produce an Expression itself. Each bind method joins the controller reference
 * with a property path, compiles the result against the current FacesContext, and registers it on
 * the component under a fixed attribute name.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.scenario;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryFormComponent;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSF Component for scenario form
 */
@FacesComponent("orion.component.ScenarioForm")
public class ScenarioFormComponent extends QueryFormComponent
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ScenarioFormComponent.class);

    @Override
    public Expression getExpression()
    {
        // Any inherited code path that asks this form for its Expression will throw, so callers
        // must obtain it elsewhere.
        throw new UnsupportedOperationException("The Expression must be retrieved from the Controller or the Scenario");
    }

    @Override
    protected void bindValueToControllerQueryFormModel()
    {
        // The buffer joins the controller reference and the property name into one expression
        // string, which is read back by getExpression.
        final BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
        bindingExpressionBuffer.addElement(getControllerRef());
        bindingExpressionBuffer.addElement("scenarioModel");
        
        // init value expression binding
        FacesContext facesContext = getFacesContext();
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
        // An expected type of Object means EL applies no type coercion when the binding is
        // evaluated.
        ValueExpression valueExpression = expressionFactory.createValueExpression(elContext, bindingExpressionBuffer.getExpression(), Object.class);
        // Replaces any value binding previously set on this component under the same name.
        setValueExpression("value", valueExpression);
    }
    
    @Override
    protected void bindPrefToControllerQueryFormModel()
    {
        final BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
        bindingExpressionBuffer.addElement(getControllerRef());
        // Points at the nested preferenceObject property of the same scenario model that the value
        // binding uses.
        bindingExpressionBuffer.addElement("scenarioModel.preferenceObject");
        
        // init preference expression binding
        FacesContext facesContext = getFacesContext();
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
        ValueExpression valueExpression = expressionFactory.createValueExpression(elContext, bindingExpressionBuffer.getExpression(), Object.class);
        setValueExpression("preference", valueExpression);
    }
}

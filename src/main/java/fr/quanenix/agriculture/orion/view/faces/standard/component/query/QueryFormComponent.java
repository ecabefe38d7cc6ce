/*
 * A JSF form component that links a query form controller to the page and gathers the pieces of a
 * query from the components nested inside it. During controller initialization it configures the
 * controller according to its type, binds its value and preference attributes by EL to the
 * controller's queryFormModel, and registers the enclosing list controller as a listener. Once
 * initialization ends it publishes the var value, early-pre-renders nested candidates and sends
 * the controller an "initialize qfc query" event. Every later encode first sends an "update view
 * qfc query if needed" event. The expression, order, join and update walks recurse through
 * descendants and stop at the first matching query component on each branch.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.controller.AbstractQueryFormController;
import fr.quanenix.agriculture.orion.controller.BaseController;
import fr.quanenix.agriculture.orion.controller.QueryFormControllerInterface;
import fr.quanenix.agriculture.orion.controller.form.QueryFormController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Join;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.expression.Conjunction;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.faces.standard.component.form.FormComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.event.EarlyPreRenderComponent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent("orion.component.QueryForm")
public class QueryFormComponent extends FormComponent implements EarlyPreRenderComponent {

    /**
     * Keys for attribute values kept in the component's StateHelper, so they survive across
     * requests and can be backed by value expressions.
     */
    protected enum PropertyKeys {
        mode, rememberQuery, prefVar, preference
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(QueryFormComponent.class);

    /**
     * eval returns the locally set value or, failing that, the value of a value expression bound
     * under the same name, and null when neither exists.
     */
    public String getMode() {
        return (String) getStateHelper().eval(PropertyKeys.mode);
    }

    public void setMode(String mode) {
        getStateHelper().put(PropertyKeys.mode, mode);
    }

    /**
     * Boxed so that null means "not set"; prepareControllerInitialization pushes it to the
     * controller only when it is non-null.
     */
    public Boolean getRememberQuery() {
        return (Boolean) getStateHelper().eval(PropertyKeys.rememberQuery);
    }

    public void setRememberQuery(Boolean remember) {
        getStateHelper().put(PropertyKeys.rememberQuery, remember);
    }

    @Override
    public void prepareEncode(FacesContext facesContext) {
        // The inherited preparation runs before the preference is exposed under prefVar.
        super.prepareEncode(facesContext);
        putCurrentPrefInContextUnderPrefVarKey(facesContext);
    }

    /**
     * Does nothing when prefVar is unset or there is no view root; getViewMap(true) creates the
     * view map if needed, and any existing entry under the same key is overwritten.
     */
    protected void putCurrentPrefInContextUnderPrefVarKey(FacesContext facesContext) {
        String prefVar = getPrefVar();
        if ((prefVar != null) && (facesContext.getViewRoot() != null)) {
            Map viewMap = facesContext.getViewRoot().getViewMap(true);
            viewMap.put(prefVar, getPreference());
        }
    }

    /**
     * A QueryFormController gets the inherited initialization plus this component's id, while an
     * AbstractQueryFormController gets the exit-without-save flag and the two EL bindings instead.
     * Whatever its type, the controller must implement QueryFormControllerInterface for the casts
     * below.
     */
    @Override
    protected void prepareControllerInitialization() {
        Controller queryFormController =
                getControllerInstance();
        if (queryFormController instanceof QueryFormController) {
            super.prepareControllerInitialization();
            ((QueryFormController) queryFormController).setId(getId());
        } else if (queryFormController instanceof AbstractQueryFormController) {
            Boolean exitWithoutSave = getExitWithoutSave();
            if (exitWithoutSave != null) {
                ((QueryFormControllerInterface) queryFormController).setExitWithoutSave(exitWithoutSave);
            }
            bindComponentToControllerView(); 
            bindValueToControllerQueryFormModel();
            bindPrefToControllerQueryFormModel();
        }
        Boolean rememberQuery = getRememberQuery();
        if (rememberQuery != null) {
            ((QueryFormControllerInterface) queryFormController).setRememberQuery(rememberQuery);
        }
        ((QueryFormControllerInterface) queryFormController).setMode(getMode());

        ListController parentListController =
                (ListController) queryFormController.findParentController(ListController.class);
        // The contains check keeps a repeated initialization from registering the same list
        // controller twice.
        if ((parentListController != null) &&
                !queryFormController.getControllerListeners().contains(parentListController)) {
            queryFormController.addControllerListener(parentListController);
        }
    }

    /**
     * Joins the controller reference and queryFormModel.criteriaObject into one expression and
     * binds it as this component's "value", so the form reads and writes the controller's criteria
     * object.
     */
    protected void bindValueToControllerQueryFormModel() {
        BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
        bindingExpressionBuffer.addElement(getControllerRef()); // controller
        bindingExpressionBuffer.addElement("queryFormModel.criteriaObject");

        FacesContext facesContext = getFacesContext();
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory expressionFactory =
                facesContext.getApplication().getExpressionFactory();
        ValueExpression valueExpression = expressionFactory.createValueExpression(
                elContext, bindingExpressionBuffer.getExpression(), Object.class);
        setValueExpression("value", valueExpression);
    }

    /**
     * Works like the value binding but targets queryFormModel.queryPreferenceModelObject and binds
     * it as "preference", which getPreference later evaluates.
     */
    protected void bindPrefToControllerQueryFormModel() {
        BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
        bindingExpressionBuffer.addElement(getControllerRef()); // controller
        bindingExpressionBuffer.addElement("queryFormModel.queryPreferenceModelObject");

        FacesContext facesContext = getFacesContext();
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory expressionFactory =
                facesContext.getApplication().getExpressionFactory();
        ValueExpression valueExpression = expressionFactory.createValueExpression(
                elContext, bindingExpressionBuffer.getExpression(), Object.class);
        setValueExpression("preference", valueExpression);
    }

    /**
     * The order matters: the superclass finishes first, then the value is published under var,
     * then nested components are early-pre-rendered, and only then does the controller get the
     * initialize event. Any exception is rethrown wrapped in an IllegalStateException, and the
     * controller must be a BaseController.
     */
    @Override
    protected void terminateControllerInitialization() {
        try {
            super.terminateControllerInitialization();
            putCurrentValueInContextUnderVarKey(getFacesContext());
            triggerPreRenderOnEarlyPreRenderCandidate(this);
            BaseController qfpc =  ((BaseController) getControllerInstance());
            ControllerEvent controllerEvent =
                    new ControllerEvent(qfpc, "initialize qfc query", null);
            qfpc.processControllerEvent(controllerEvent);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }


    /**
     * Depth-first over facets and children. It calls earlyPreRender(null) on each
     * EarlyPreRenderComponent except this one, keeps descending below each candidate, and so
     * reaches a parent before its children.
     */
    protected void triggerPreRenderOnEarlyPreRenderCandidate(UIComponent uiComponent) {
        if (uiComponent == null) return;
        if ((uiComponent instanceof EarlyPreRenderComponent) && (uiComponent != this)) {
            ((EarlyPreRenderComponent) uiComponent).earlyPreRender(null);
        }
        Iterator<UIComponent> facetsAndChildren = uiComponent.getFacetsAndChildren();
        while (facetsAndChildren.hasNext()) {
            triggerPreRenderOnEarlyPreRenderCandidate(facetsAndChildren.next());
        }
    }

    public Expression getExpression() {
        return getExpression(this);
    }

    /**
     * Visits children only, not facets. A QueryExpressionComponent gives its own expression and
     * its subtree is not searched, while any other child is searched recursively. The result is
     * null when nothing is found, the expression itself when there is one, and a Conjunction
     * otherwise. Example: a panel holding a and b, then a direct criterion c, gives
     * Conjunction(Conjunction(a, b), c).
     */
    protected Expression getExpression(UIComponent uiComponent) {
        List<Expression> expressions = new ArrayList<Expression>();
        for (UIComponent childComponent : uiComponent.getChildren()) {
            if (childComponent instanceof QueryExpressionComponent) {
                Expression expression = ((QueryExpressionComponent) childComponent).getExpression();
                LOGGER.trace("Adding Expression {} from component {}",
                        expression.toString(),
                        childComponent.getClientId());
                expressions.add(expression);
            } else {
                LOGGER.trace("Getting expression from underlying component {}",
                        childComponent.getClientId());
                Expression expression = getExpression(childComponent);
                LOGGER.trace("Retrieved expression {} from underlying component {}",
                        expression,
                        childComponent.getClientId());
                if (expression != null) {
                    expressions.add(expression);
                }
            }
        }
        if (expressions.isEmpty()) {
            return null;
        } else if (expressions.size() == 1) {
            return expressions.get(0);
        } else {
            Conjunction conjunctionExpression = new Conjunction();
            conjunctionExpression.setExpressions(expressions);
            return conjunctionExpression;
        }
    }

    public List<Order> getUserOrders() {
        return getUserOrders(this);
    }

    /**
     * Unlike the expression and join walks, this one includes facets. A QueryOrderGroupComponent
     * contributes all its orders and its subtree is not searched further. The result is never null
     * and is empty when no group is found.
     */
    protected List<Order> getUserOrders(UIComponent uiComponent) {
        List<Order> orders = new ArrayList<Order>();
        Iterator<UIComponent> childrenIterator =
                uiComponent.getFacetsAndChildren();
        while (childrenIterator.hasNext()) {
            UIComponent child = childrenIterator.next();
            if (child instanceof QueryOrderGroupComponent) {
                QueryOrderGroupComponent component = (QueryOrderGroupComponent) child;
                orders.addAll(component.getOrders());
            } else {
                orders.addAll(getUserOrders(child));
            }
        }
        return orders;
    }


    public List<Join> getJoins() {
        return getJoins(this);
    }

    protected List<Join> getJoins(UIComponent uiComponent) {
        List<Join> joins = new ArrayList<Join>();
        for (UIComponent child : uiComponent.getChildren()) {
            if (child instanceof QueryJoinComponent) {
                Join join = ((QueryJoinComponent) child).getJoin();
                if (join != null) {
                    joins.add(join);
                    joins.addAll(getJoins(child));
                }
            } else {
                List<Join> childJoins = getJoins(child);
                joins.addAll(childJoins);
            }
        }

        return joins;
    }

    public void update(Query query) {
        updateRecursively(this, query);
    }

    /**
     * Only the outermost QueryFragmentComponent on each branch is called; fragments nested inside
     * another fragment are left to that fragment.
     */
    protected void updateRecursively(UIComponent uiComponent, Query query) {
        for (UIComponent child : uiComponent.getChildren()) {
            if (child instanceof QueryFragmentComponent) {
                ((QueryFragmentComponent) child).update(query);
            } else {
                updateRecursively(child, query);
            }
        }
    }

    /**
     * Turns a binding string into a property path. With var "c", #{c['name']} becomes name.
     * Otherwise, with prefVar "p", #{p.size} becomes size, with every "}" removed. If neither name
     * occurs as a substring, the string is returned unchanged.
     */
    @Override
    public String resolveProperty(ValueExpression valueExpression) {
        String model = getVar();
        String expressionString = valueExpression.getExpressionString();
        if (expressionString.contains(model)) {
            expressionString = expressionString.replace("#{" + model + "['", "").replace("']}", "");
        } else {
            String prefModel = getPrefVar();
            if ((prefModel != null) && expressionString.contains(prefModel)) {
                expressionString = expressionString.replace("#{" + prefModel + ".", "").replace("}", "");
            }
        }
        return expressionString;
    }

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
        // The update event is sent only when the controller is already initialized, and always
        // before the inherited encoding.
        if (getControllerInitialized()) {
            try {
                Controller queryFormController = getControllerInstance();
                ControllerEvent controllerEvent =
                        new ControllerEvent(queryFormController, "update view qfc query if needed", null);
                queryFormController.processControllerEvent(controllerEvent);
            } catch (Exception ex) {
                throw new IllegalStateException("Error during query form view update", ex);
            }
        }
        super.encodeBegin(context);
    }

    @Override
    public void earlyPreRender(UIComponent source) {
        // Nested query forms reach this through their enclosing form's early pre-render walk,
        // which passes a null source.
        preRenderComponent();
    }

// preference

    public void setPrefVar(String prefVar) {
        getStateHelper().put(PropertyKeys.prefVar, prefVar);
    }

    public String getPrefVar() {
        return (String) getStateHelper().eval(PropertyKeys.prefVar);
    }

    /**
     * Evaluates the binding set by bindPrefToControllerQueryFormModel, or a value set locally
     * through setPreference.
     */
    public Object getPreference() {
        return getStateHelper().eval(PropertyKeys.preference);
    }

    protected final void setPreference(Object preference) {
        getStateHelper().put(PropertyKeys.preference, preference);
    }
}

/*
 * Builds one query criterion from a query form. Its children are an OperatorsComponent and an
 * input component that holds the value. getExpression combines the target and alias, the input's
 * value converted against the controller's business class, the chosen or guessed operator, and the
 * alias of the enclosing join into a SimpleExpression. update works the other way: it finds the
 * matching expression in an existing query and pushes its operator, and optionally its value, back
 * into the children. reset restores the default operator and the input's default value. The
 * attributes are kept in the StateHelper, so they survive between requests.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Join;
import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.Equals;
import fr.quanenix.agriculture.orion.query.operator.In;
import fr.quanenix.agriculture.orion.query.operator.Inactive;
import fr.quanenix.agriculture.orion.query.operator.StartsWith;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractInputPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.DefaultValueHolder;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.NullItem;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.select.SelectComponent;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see fr.quanenix.agriculture.orion.query.Expression
 * @see fr.quanenix.agriculture.orion.query.expression.SimpleExpression
 */
@FacesComponent(value = "orion.component.Expression")
public class ExpressionComponent extends AbstractBaseComponent implements OperatorsHolder, QueryExpressionComponent {

    /**
     * définition des clés des propriétés de ce composant
     */
    protected static enum PropertyKeys {
        /**
         * nom de la propriété ciblée par l'expression, la valeur de cette clé vaut une String
         */
        target,
        /**
         * alias de l'expression dans la requete, à défaut la cible est utilisée. La valeur de cette clé vaut une String
         */
        alias,
        /**
         * indique si la valeur du composant de saisie doit etre remise à null lorsque l'operateur est inactif (requete ajax), la valeur de cette clé
         * vaut un Boolean
         */
        resetPropertyOnInactive;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ExpressionComponent.class);

    /**
     * eval resolves a value expression bound to the key if there is one, otherwise the literal
     * stored by the setter.
     */
    public String getTarget() {
        return (String) getStateHelper().eval(PropertyKeys.target);
    }

    public void setTarget(final String target) {
        getStateHelper().put(PropertyKeys.target, target);
    }

    public String getAlias() {
        return (String) getStateHelper().eval(PropertyKeys.alias);
    }

    public void setAlias(final String alias) {
        getStateHelper().put(PropertyKeys.alias, alias);
    }
    
    public void setResetPropertyOnInactive(final Boolean mustReset) {
        getStateHelper().put(PropertyKeys.resetPropertyOnInactive, mustReset);
    }

    /**
     * Defaults to false when the attribute was never set.
     */
    public Boolean getResetPropertyOnInactive() {
        return (Boolean) getStateHelper().eval(PropertyKeys.resetPropertyOnInactive, false);
    }

    /**
     * Returns the first child that is an OperatorsComponent, or null when there is none. Callers
     * must handle null or use secureGetOperatorsComponent, which throws instead.
     */
    public OperatorsComponent getOperatorsComponent() {
        final List<UIComponent> children = this.getChildren();
        if (children != null) {
            for (final Iterator<UIComponent> childrenIterator = children.iterator(); childrenIterator.hasNext();) {
                final UIComponent child = childrenIterator.next();
                if (child instanceof OperatorsComponent) { return (OperatorsComponent) child; }
            }
        }
        return null;
    }

    public final OperatorsComponent secureGetOperatorsComponent() {
        final OperatorsComponent operatorsComponent = getOperatorsComponent();
        if (operatorsComponent == null) { throw new IllegalStateException("OperatorsComponent is null"); }
        return operatorsComponent;
    }

    public void update(final Query query) {
        update(query, true);
    }

    public void updateOperator(final Query query) {
        update(query, false);
    }

    /**
     * A missing operators child is only logged; the value can still be restored. Only the first
     * expression whose alias matches is used, and it must be a SimpleExpression or the cast fails.
     */
    public void update(final Query query, final boolean updateValue) {
        if (query == null) {
            LOGGER.debug("no operator can be selected as the query passed as argument is null !");
            throw new IllegalStateException("query argument is null");
        }
        final OperatorsComponent operatorsComponent = getOperatorsComponent();
        if (operatorsComponent == null) {
            LOGGER.debug(new StringBuilder("no operator can be selected using query").append(query).append("as this expression component contains no operators component ").toString());
        }
        // Uses the same alias rule as getExpression, so an expression built by this component is
        // found again here.
        final String alias = guessAlias();
        final List<Expression> matches = query.findExpressionByAlias(alias);
        if (matches != null && !matches.isEmpty()) {
            final SimpleExpression simpleExpression = (SimpleExpression) matches.get(0);
            final Operator operator = simpleExpression.getOperator();
            if (operatorsComponent != null) {
                operatorsComponent.selectOperator(operator);
            }
            if (updateValue) {
                Object value = simpleExpression.getValue();
                final ValueHolder valueHolder = getPropertyComponent();
                if (valueHolder != null) {
                    final ValueExpression valueValueExpression = ((UIComponent) valueHolder).getValueExpression("value");
                    if (valueValueExpression != null) {
                        // Values from getExpression are wrapped in Parameter, so they are
                        // unwrapped before being written to the input's model.
                        value = (value instanceof Parameter) ? ((Parameter) value).getValue() : value;
                        valueValueExpression.setValue(getFacesContext().getELContext(), value);
                    }
                }
            }
        } else {
            LOGGER.debug(" The query Object passed as argument contains no expression matching the alias {}", alias);
        }
    }

    /**
     * Resets the operator first, then the input to its default value.
     */
    public void reset() {
        resetOperator();
        resetPropertyComponent();
    }

    protected void resetOperator() {
        final OperatorsComponent operatorsComponent = this.getOperatorsComponent();
        if (operatorsComponent != null) {
            operatorsComponent.selectDefaultOperator();
        }
    }

    /**
     * The reset value is the input's default when it is a DefaultValueHolder, otherwise null. A
     * SelectComponent resets itself. Other inputs get the value through their "value" expression,
     * or locally when they have none.
     */
    protected void resetPropertyComponent() {
        final ValueHolder valueHolder = getPropertyComponent();
        if (valueHolder != null) {
            Object value = null;
            if (DefaultValueHolder.class.isAssignableFrom(valueHolder.getClass())) {
                value = ((DefaultValueHolder) valueHolder).getDefaultValue();
            }

            if (valueHolder instanceof SelectComponent) {
                ((SelectComponent) valueHolder).resetDefaultValue();
            } else {
                final ValueExpression valueValueExpression = ((UIComponent) valueHolder).getValueExpression("value");
                if (valueValueExpression == null) {
                    valueHolder.setValue(value);
                } else {
                    valueValueExpression.setValue(getFacesContext().getELContext(), value);
                    // Clearing the submitted value stops the renderer from showing the old entry
                    // instead of the reset model value.
                    if (valueHolder instanceof EditableValueHolder) {
                        ((EditableValueHolder) valueHolder).setSubmittedValue(null);
                    }
                }
            }
        }
    }

    /**
     * Returns the first ValueHolder child that is not an OperatorsComponent, so the operators
     * child is never taken as the input.
     */
    protected final ValueHolder getPropertyComponent() {
        final List<UIComponent> children = this.getChildren();
        if (children == null) { return null; }
        for (final Iterator iterator = children.iterator(); iterator.hasNext();) {
            final UIComponent child = (UIComponent) iterator.next();
            if (ValueHolder.class.isAssignableFrom(child.getClass()) && !OperatorsComponent.class.isAssignableFrom(child.getClass())) { return (ValueHolder) child; }
        }
        return null;
    }

    protected final ValueHolder secureGetPropertyComponent() {
        final ValueHolder valueHolder = getPropertyComponent();
        if (valueHolder == null) { throw new IllegalStateException("Property component is null"); }
        return valueHolder;
    }

    /**
     * Cette méthode est responsable d'essayer a deviner l'alias de l'expression courante (celle représentée par ce composant). Elle constitue une sécurité
     * dans le cas ou rien n'est précisé comme alias
     * 
     * @return la propriété alias si elle est différente de null, sinon la cible de l'expression
     */
    protected final String guessAlias() {
        final String alias = getAlias();
        if (alias == null) {
            return getTarget();
        } else {
            return alias;
        }
    }

    /**
     * @see DefaultValueHolder
     * @return la valeur par defaut du composant de saisie ou <code>null</code> s'il n'est pas de type {@link DefaultValueHolder}
     */
    protected Object getDefaultValue() {
        final ValueHolder valueHolder = this.getPropertyComponent();
        if (valueHolder instanceof DefaultValueHolder) {
            final DefaultValueHolder defaultValueHolder = (DefaultValueHolder) valueHolder;
            // Returns no default once the default has been applied and initialized, so it is not
            // re-injected on later requests.
            return (defaultValueHolder.isDefaultValueAppliedOnce() && defaultValueHolder.isDefaultValueInitialized()) ? null : defaultValueHolder.getDefaultValue();
        }
        return null;
    }

    /**
     * @return la valeur de l'expression du composant courant
     */
    protected Object computeExpressionValue() {
        // Traces: a blank string or a NullItem becomes null. "abc" becomes Parameter("abc"). A
        // null value with a default of 5 becomes Parameter(5), unless the input is an
        // AbstractInputPropertyComponent the user modified, in which case it stays null.
        final FacesContext facesContext = getFacesContext();
        Object curentExprValue = null;
        final ValueHolder valueHolder = this.getPropertyComponent();
        if (valueHolder == null) {
            LOGGER.debug("ValueHolder is null");
        } else {
            curentExprValue = valueHolder.getValue();
            try {
                // Conversion uses the controller's business class. The controller must be a
                // BusinessController, or the cast fails and is reported like any other conversion
                // error.
                final BusinessController businessController = (BusinessController) this.getControllerInstance();
                curentExprValue = BeanHelper.convertValue(businessController.getBusinessClass(), curentExprValue);
                if (valueHolder instanceof EditableValueHolder) {
                    ((EditableValueHolder) valueHolder).setValid(true);
                }
            } catch (final Exception e) {
                if (valueHolder instanceof EditableValueHolder) {
                    ((EditableValueHolder) valueHolder).setValid(false);
                }
                final FacesMessage facesMessage = new FacesMessage();
                facesMessage.setSummary(Messages.getMessage("helper.QueryExpressionHelper.cannotConvertValue"));
                facesMessage.setSeverity(FacesMessage.SEVERITY_ERROR);
                facesContext.addMessage(((UIComponent) valueHolder).getClientId(facesContext), facesMessage);
            }
            if ((curentExprValue instanceof Parameter) || curentExprValue == null) {
                final Object defaultValue = getDefaultValue();
                if ((defaultValue != null)
                        && (!(valueHolder instanceof AbstractInputPropertyComponent) || !((AbstractInputPropertyComponent) valueHolder).getModified() || curentExprValue != null)) {
                    curentExprValue = new Parameter(defaultValue);
                } else {
                    curentExprValue = null;
                }
            } else {
                // toString is used so any value that prints as empty, not only an empty String,
                // counts as no value.
                if ("".equals(curentExprValue.toString())) {
                    curentExprValue = null;
                } else {
                    if (curentExprValue instanceof NullItem) {
                        curentExprValue = null;
                    } else {
                        curentExprValue = new Parameter(curentExprValue);
                    }
                }
            }
        }
        return curentExprValue;
    }

    /**
     * @param curentExprValue
     *            est la valeur courante de l'expression
     * @return l'operateur courant de l'expression
     */
    protected Operator computeExpressionOperator(final Object curentExprValue) {
        // With no value, only a selected unary operator is kept, since it needs no operand;
        // otherwise the criterion becomes Inactive. With a value, the selected operator wins and
        // guessOperator fills in when none is selected.
        final OperatorsComponent operatorsComponent = this.getOperatorsComponent();
        Operator operator = null;
        if (curentExprValue == null) {
            if (operatorsComponent != null) {
                final Operator tempOperator = operatorsComponent.getSelectedOperator();
                if (tempOperator != null && tempOperator.isUnary()) {
                    operator = tempOperator;
                } else {
                    operator = new Inactive();
                }
            } else {
                operator = new Inactive();
            }
        } else {
            if (operatorsComponent != null) {
                operator = operatorsComponent.getSelectedOperator();
                if (operator == null) {
                    operator = guessOperator(curentExprValue);
                }
            } else {
                operator = guessOperator(curentExprValue);
            }
        }
        return operator;
    }

    protected String getJoinName() {
        final Join join = lookForJoin(this);
        return join == null ? null : join.getAlias();
    }

    /**
     * Walks up the parents until it reaches a QueryJoinComponent and returns its join. It stops
     * with null at a QueryFormComponent or at the root, so expressions outside any join have no
     * "from".
     */
    protected Join lookForJoin(final UIComponent uiComponent) {
        final UIComponent parent = uiComponent.getParent();
        if ((parent == null) || (parent instanceof QueryFormComponent)) { return null; }
        if (parent instanceof QueryJoinComponent) {
            final QueryJoinComponent queryJoinComponent = (QueryJoinComponent) parent;
            return queryJoinComponent.getJoin();
        } else {
            return lookForJoin(parent);
        }
    }

    public Expression getExpression() {
        final String alias = guessAlias();
        // The name falls back to the alias, which itself falls back to the target. The name is
        // null only when both attributes are null.
        String name = getTarget();
        if (name == null) {
            name = alias;
        }
        Object curentExprValue = computeExpressionValue();
        Operator operator = computeExpressionOperator(curentExprValue);
        // When the operator equals a new Inactive, the value is dropped so an inactive criterion
        // carries no operand.
        curentExprValue = operator.equals(new Inactive()) ? null : curentExprValue;
        final Criterion criterion = new Criterion(name, alias);
        criterion.setLabel(name);
        criterion.setFrom(getJoinName());
        final SimpleExpression simpleExpression = new SimpleExpression(criterion, operator, curentExprValue);
        return simpleExpression;
    }

    /**
     * trouve un opérateur valide pour la propriété encapsulé par ce composant.
     * n'est utilisé que lorsqu'aucun opérateur n'est sélectionné pour cette expression
     * 
     * @param value
     *            est la valeur de l'expression
     * @return l'operateur
     */
    protected final Operator guessOperator(final Object value) {
        // Parameter values are unwrapped before the type check. "ab" or 'a' gives StartsWith. An
        // empty collection gives Inactive. A non-empty collection such as [1, 2] gives a reversed
        // In. Any other non-null value gives Equals.
        Object realvalue = value;
        if (realvalue == null) {
            return new Inactive();
        } else {
            if (value instanceof Parameter) {
                realvalue = ((Parameter) value).getValue();
            }
            if ((realvalue instanceof String) || (realvalue instanceof Character)) {
                return new StartsWith();
            } else {
                if (Collection.class.isAssignableFrom(realvalue.getClass())) {
                    final Collection realvalueCol = (Collection) realvalue;
                    if (realvalueCol.isEmpty()) {
                        return new Inactive();
                    } else {
                        final In inOperator = new In();
                        inOperator.setReverse(true);
                        return inOperator;
                    }
                } else {
                    return new Equals();
                }
            }
        }
    }

    /**
     * Runs after the children have updated their models. The operator is computed from the input's
     * raw value, not from computeExpressionValue, so a null value gives Inactive unless a unary
     * operator is selected.
     */
    @Override
    public void processUpdates(final FacesContext context) {
        super.processUpdates(context);
        ValueHolder valueHolder = getPropertyComponent();
        Operator operator = null;
        if (valueHolder != null) {
            operator = this.computeExpressionOperator(valueHolder.getValue());
        }
        // Only on ajax requests with resetPropertyOnInactive set does an inactive operator clear
        // the input. Null is written to both the model and the local value so the next render
        // shows it empty.
        if (FacesContext.getCurrentInstance().getPartialViewContext().isAjaxRequest() && getResetPropertyOnInactive()) {
            if (operator instanceof Inactive) {
                Object value = null;
                final ValueExpression valueValueExpression = ((UIComponent) valueHolder).getValueExpression("value");
                if (valueValueExpression == null) {
                    valueHolder.setValue(value);
                } else {
                    valueValueExpression.setValue(getFacesContext().getELContext(), value);
                    valueHolder.setValue(value);
                }
            }
        }
    }
}

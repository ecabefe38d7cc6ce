/*
 * Lets the user choose which junction combines a set of query expressions. UserJunctionComponent
 * children become the options of a single-select menu, and every other query expression component
 * beneath this one becomes an operand. The menu value is the chosen bean's hash code as a string,
 * and getSelectedJunction maps it back by comparing it with each option. prepareEncodeSelectItems
 * fills the menu before validation and rendering, applyToComponent makes sure an option is chosen,
 * getExpression builds a new junction of the chosen class over the operands, and update and reset
 * carry query state into and out of the menu and the operands.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.junction;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.expression.Junction;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.ExpressionComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryExpressionComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryFragmentComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.context.FacesContext;

/**
 *
 * This component displays the list of available Junction in a selection menu.
 *
 */
@FacesComponent("orion.component.UserJunctions")
public class UserJunctionsComponent extends AbstractPropertyComponent implements QueryExpressionComponent {

    public static final String WIDTH_STYLE_CLASS = "span3";

    public UserJunctionsComponent() {
        super();
    }

    /**
     * Create single select component.
     *
     * @return the component the value is rendered in.
     */
    @Override
    protected UIOutput createWrappedValueComponent() {
        // The menu starts empty; prepareEncodeSelectItems adds one item per option child later.
        HtmlSelectOneMenu selectOneMenu = new HtmlSelectOneMenu();

        return selectOneMenu;
    }

    public Junction getSelectedJunction() {

        Object value = getValue();
        if (value != null) {
            // The stored value is parsed back to the int hash code. A value that is not an integer
            // string makes Integer.valueOf throw NumberFormatException.
            int haschode = Integer.valueOf(value.toString());
            // The first option whose bean hash code equals the value wins. For example, a value of
            // "4711" picks the option whose bean returns 4711 from hashCode.
            for (UIComponent child : getChildren()) {
                if (child instanceof UserJunctionComponent) {
                    final UserJunctionComponent junctionComponent = (UserJunctionComponent) child;
                    final Junction currentJunction = junctionComponent.getJunction();
                    final int currentHashCode = currentJunction.hashCode();
                    if (haschode == currentHashCode) {
                        return currentJunction;
                    }
                }
            }
        }
        // When there is no value, or no option matches it, the result falls back to the option
        // flagged selected. That result is null when no option is flagged.
        Junction defaultJunction = getDefaultJunction();
        return defaultJunction;

    }

    /**
     * Get the junction tagged selected
     *
     * @return the Junction
     */
    protected final Junction getDefaultJunction() {
        // Returns the first option whose selected flag is true. A null flag counts as false, and a
        // bean that cannot be resolved throws through secureGetJunction.
        for (UIComponent child : getChildren()) {
            if (child instanceof UserJunctionComponent) {
                final UserJunctionComponent junctionComponent = (UserJunctionComponent) child;
                final Boolean selected = junctionComponent.getSelected();
                if (selected != null && selected) {
                    final Junction currentJunction = junctionComponent.secureGetJunction();
                    return currentJunction;
                }
            }
        }
        return null;
    }

    /**
     * Select the junction.
     *
     * @param junction the junction to be selected
     */
    protected final void selectJunction(Junction junction) {
        List<UIComponent> children = getChildren();
        // The value becomes the hash code of each option whose bean equals the given junction.
        // When none matches, the value is left unchanged. The junction must not be null.
        for (UIComponent child : children) {
            if (child instanceof UserJunctionComponent) {
                final UserJunctionComponent junctionComponent = (UserJunctionComponent) child;
                final Junction currentJunction = junctionComponent.getJunction();
                if (junction.equals(currentJunction)) {
                    final String currentHashCode = String.valueOf(currentJunction.hashCode());
                    setValue(currentHashCode);
                }
            }
        }
    }

    /**
     * Select the default junction.
     *
     */
    protected final void selectDefaultJunction() {
        List<UIComponent> children = getChildren();
        boolean hasSelectDefaultJunction = false;
        // First pass: the first option flagged selected wins and ends the search.
        for (UIComponent child : children) {
            if (child instanceof UserJunctionComponent) {
                final UserJunctionComponent junctionComponent = (UserJunctionComponent) child;
                final Boolean selected = junctionComponent.getSelected();
                if (selected != null && selected) {
                    final Junction currentJunction = junctionComponent.secureGetJunction();
                    final String currentHashCode = String.valueOf(currentJunction.hashCode());
                    setValue(currentHashCode);
                    hasSelectDefaultJunction = true;
                    break;
                }
            }
        }
        // Second pass, run only when no option is flagged: the first option child is chosen
        // whatever its flag. With no option child the value is not touched.
        if (!hasSelectDefaultJunction && children.size() > 0) {
            for (UIComponent child : children) {
                if (child instanceof UserJunctionComponent) {
                    UserJunctionComponent junctionComponent = (UserJunctionComponent) child;
                    String operatorHashcode = String.valueOf(junctionComponent.secureGetJunction().hashCode());
                    setValue(operatorHashcode);
                    break;
                }
            }
        }
    }

    /**
     * Prepare the select items, then process the validators.
     *
     * @param context
     */
    @Override
    public void processValidators(FacesContext context) {
        // The options must exist before validation, so the submitted value can be checked against
        // the menu's items and not only at render time.
        prepareEncodeSelectItems(context);
        super.processValidators(context);
    }

    @Override
    public void prepareEncode(FacesContext facesContext) {
        super.prepareEncode(facesContext);
        prepareEncodeSelectItems(facesContext);
    }

    @Override
    protected void applyToComponent() {
        super.applyToComponent();
        // A default is chosen only after the base class has applied its settings.
        applyDefaultJunction();
    }

    protected void applyDefaultJunction() {
        // getSelectedJunction already falls back to the flagged option, so null here means nothing
        // matched and nothing is flagged. selectDefaultJunction then takes the first option.
        Junction currentJunction = getSelectedJunction();
        if (currentJunction == null) {
            selectDefaultJunction();
        }
    }

    public void prepareEncodeSelectItems(FacesContext facesContext) {
        checkForWrappedOutputValueComponent();

        final UIOutput wrappedComponent = secureGetOutputComponent();
        // Items are added only while the menu is empty, so calling this from both
        // processValidators and prepareEncode does not duplicate options. The options follow the
        // facets-then-children iteration order.
        if (wrappedComponent.getChildren().isEmpty()) {
            Iterator<UIComponent> kidsIterator = getFacetsAndChildren();
            while (kidsIterator.hasNext()) {
                UIComponent component = kidsIterator.next();
                if (component instanceof UserJunctionComponent) {
                    wrappedComponent.getChildren().add(((UserJunctionComponent) component).createOutputComponent());
                }
            }
        }
    }


    // ------------------------------------------------------------------------
    // Jonction choisie par l'utilisateur : les balises de jonction (userConjunction...) sont les choix de la liste ;
    // les autres enfants sont les expressions que la jonction choisie combine.
    // ------------------------------------------------------------------------

    /**
     * @return une nouvelle instance de la jonction choisie, qui combine les expressions des enfants (hors choix)
     */
    @Override
    public Expression getExpression() {
        // When no selection can be resolved, the default is stored first, so the menu value and
        // the built junction agree.
        Junction selected = getSelectedJunction();
        if (selected == null) {
            selectDefaultJunction();
            selected = getSelectedJunction();
        }
        Junction junction;
        try {
            // The kernel bean serves only as a template: a new instance of its class is made
            // through its no-arg constructor, and the operands go into that instance. A class
            // without an accessible no-arg constructor ends in IllegalStateException.
            junction = selected.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Junction " + selected.getClass() + " can not be instantiated", e);
        }
        for (QueryExpressionComponent child : getCombinedExpressionComponents(this, new ArrayList<QueryExpressionComponent>())) {
            junction.add(child.getExpression());
        }
        return junction;
    }

    private List<QueryExpressionComponent> getCombinedExpressionComponents(UIComponent parent,
            List<QueryExpressionComponent> found) {
        // Depth-first walk. Option children and their subtrees are skipped, a query expression
        // component is collected without looking inside it, and any other component is searched.
        // For children [userConjunction, panel{A, B}, C] the result is [A, B, C].
        for (UIComponent child : parent.getChildren()) {
            if (child instanceof UserJunctionComponent) {
                continue;
            }
            if (child instanceof QueryExpressionComponent) {
                found.add((QueryExpressionComponent) child);
            } else {
                getCombinedExpressionComponents(child, found);
            }
        }
        return found;
    }

    /**
     * La jonction de la requete qui combine ces expressions redevient le choix ; les expressions sont mises a jour.
     */
    @Override
    public void update(Query query) {
        // A junction of the query is taken back as the choice only when it directly holds one of
        // this component's operands. If none is found, or no option bean equals it, the current
        // selection stays. The operands are updated in either case.
        Junction junction = findCombiningJunction(query.getExpression());
        if (junction != null) {
            selectJunction(junction);
        }
        for (QueryExpressionComponent child : getCombinedExpressionComponents(this, new ArrayList<QueryExpressionComponent>())) {
            child.update(query);
        }
    }

    @Override
    public void updateOperator(Query query) {
        for (QueryExpressionComponent child : getCombinedExpressionComponents(this, new ArrayList<QueryExpressionComponent>())) {
            child.updateOperator(query);
        }
    }

    /**
     * Le choix par defaut revient, les expressions sont remises a zero.
     */
    @Override
    public void reset() {
        selectDefaultJunction();
        for (QueryExpressionComponent child : getCombinedExpressionComponents(this, new ArrayList<QueryExpressionComponent>())) {
            child.reset();
        }
    }

    /** @return la jonction de l'expression qui a pour element direct une expression de ces enfants, ou null */
    private Junction findCombiningJunction(Expression expression) {
        // Anything other than a junction, such as a simple expression, ends this branch of the
        // search with null.
        if (!(expression instanceof Junction)) {
            return null;
        }
        Junction junction = (Junction) expression;
        // A junction is returned as soon as one of its direct simple expressions matches. Only
        // after that are its elements searched in order, and the first hit is returned. For
        // And(Or(a, b), c) where only a has an operand alias, c fails at the top, then the
        // recursion into Or finds a and returns Or.
        for (Object element : junction.getExpressions()) {
            if (element instanceof SimpleExpression && isChildAlias(((SimpleExpression) element).getCriterion().getAlias())) {
                return junction;
            }
        }
        for (Object element : junction.getExpressions()) {
            // Each element is cast to Expression, so every element must be one.
            Junction found = findCombiningJunction((Expression) element);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean isChildAlias(String alias) {
        for (QueryExpressionComponent child : getCombinedExpressionComponents(this, new ArrayList<QueryExpressionComponent>())) {
            if (child instanceof ExpressionComponent) {
                ExpressionComponent expression = (ExpressionComponent) child;
                // An operand's alias is its alias, or its target when no alias is set. Operands
                // that are not ExpressionComponent never match, and a null alias matches nothing.
                String childAlias = expression.getAlias() != null ? expression.getAlias() : expression.getTarget();
                if (childAlias != null && childAlias.equals(alias)) {
                    return true;
                }
            }
        }
        return false;
    }
}

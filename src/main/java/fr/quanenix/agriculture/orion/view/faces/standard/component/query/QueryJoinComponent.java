/*
 * A JSF component that describes one join of a query through its kind, name, alias, from and fetch
 * attributes, and builds the matching Join object on demand. When from is unset, the source alias
 * is taken from the nearest enclosing join component, so join tags can be nested in markup to
 * chain joins. As a query fragment it forwards update, updateOperator and reset to the outermost
 * fragment components among its descendants.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.query.Join;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.join.FullJoin;
import fr.quanenix.agriculture.orion.query.join.InnerJoin;
import fr.quanenix.agriculture.orion.query.join.LeftOuterJoin;
import fr.quanenix.agriculture.orion.query.join.RightOuterJoin;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;

@FacesComponent("orion.component.Join")
public class QueryJoinComponent extends UIComponentBase
        implements QueryFragmentComponent {

    protected enum PropertyKeys {
        alias, name, kind, from, fetch, rememberQuery
    }

    @Override
    public String getFamily() {
        return "orion";
    }

    public String getAlias() {
        return (String) getStateHelper().eval(PropertyKeys.alias);
    }

    public void setAlias(String alias) {
        getStateHelper().put(PropertyKeys.alias, alias);
    }

    public String getFrom() {
        return (String) getStateHelper().eval(PropertyKeys.from);
    }

    public void setFrom(String from) {
        getStateHelper().put(PropertyKeys.from, from);
    }

    public String getKind() {
        return (String) getStateHelper().eval(PropertyKeys.kind);
    }

    public void setKind(String kind) {
        getStateHelper().put(PropertyKeys.kind, kind);
    }

    public String getName() {
        return (String) getStateHelper().eval(PropertyKeys.name);
    }

    public void setName(String name) {
        getStateHelper().put(PropertyKeys.name, name);
    }

    public Boolean getFetch() {
        return (Boolean) getStateHelper().eval(PropertyKeys.fetch);
    }

    public void setFetch(Boolean fetch) {
        getStateHelper().put(PropertyKeys.fetch, fetch);
    }

    /**
     * An unset fetch counts as false.
     */
    protected boolean isFetch() {
        Boolean fetch = getFetch();
        if (fetch != null) {
            return fetch;
        }
        return false;
    }

    public Boolean getRememberQuery() {
        return (Boolean) getStateHelper().eval(PropertyKeys.rememberQuery);
    }

    public void setRememberQuery(Boolean remember) {
        getStateHelper().put(PropertyKeys.rememberQuery, remember);
    }

    @Override
    public void updateOperator(Query query) {
        updateRecursively(this, query, true);
    }

    @Override
    public void update(Query query) {
        updateRecursively(this, query, false);
    }

    /**
     * Stops at the first QueryFragmentComponent on each branch, and that fragment handles its own
     * subtree. onlyOperators chooses updateOperator instead of update.
     */
    private void updateRecursively(UIComponent uiComponent,
            Query query,
            boolean onlyOperators) {
        for (UIComponent child : uiComponent.getChildren()) {
            if (child instanceof QueryFragmentComponent) {
                if (onlyOperators) {
                    ((QueryFragmentComponent) child).updateOperator(query);
                } else {
                    ((QueryFragmentComponent) child).update(query);
                }
            } else {
                updateRecursively(child, query, onlyOperators);
            }
        }

    }
    
    @Override
    public void reset() {
        resetRecursively(this);
    }
    
    private void resetRecursively(UIComponent uiComponent) {
        for (UIComponent child : uiComponent.getChildren()) {
            if (child instanceof QueryFragmentComponent) {
                ((QueryFragmentComponent) child).reset();
            } else {
                resetRecursively(child);
            }
        }
    }

    /**
     * Climbs the ancestors and returns null at the root or at the enclosing QueryFormComponent;
     * otherwise it returns the alias of the first QueryJoinComponent ancestor, whose own from is
     * resolved the same way. Example: a join nested in one aliased "p" gets from "p", while a join
     * placed directly under the form gets null.
     */
    protected String computeFrom(UIComponent uiComponent) {
        UIComponent parent = uiComponent.getParent();
        if (parent == null) {
            return null;
        }
        if (parent instanceof QueryFormComponent) {
            return null;
        }
        if (parent instanceof QueryJoinComponent) {
            QueryJoinComponent queryJoinComponent = (QueryJoinComponent) parent;
            Join join = queryJoinComponent.getJoin();
            return join.getAlias();
        }
        return computeFrom(uiComponent.getParent());
    }

    /**
     * kind is matched case-sensitively against inner, full, right and left. Any other value, null
     * included, gives null, and getJoins then skips this component and every join nested in it. A
     * full join is built without the fetch flag.
     */
    public Join getJoin() {
        //try to reconstruct join
        String from = getFrom();
        if (from == null) {
            from = computeFrom(this);
        }
        if ("inner".equals(getKind())) {
            return new InnerJoin(from,
                    getName(),
                    getAlias(),
                    isFetch());
        } else if ("full".equals(getKind())) {
            return new FullJoin(from,
                    getName(),
                    getAlias());
        } else if ("right".equals(getKind())) {
            return new RightOuterJoin(from,
                    getName(),
                    getAlias(),
                    isFetch());
        } else if ("left".equals(getKind())) {
            return new LeftOuterJoin(from,
                    getName(),
                    getAlias(),
                    isFetch());
        } else {
            return null;
        }
    }
}

package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.query.Query;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Helper class for junction component.
 */
public class JunctionComponentHelper {

    /**
     * Update Query with the QueryFragmentComponent descendants.
     * 
     * <p>
     * Note : descendants of a QueryFragmentComponent are not visited.
     */
    public static void updateRecursively(UIComponent uiComponent, Query query) {
        // A QueryFragmentComponent ends the descent on its branch, so fragments nested inside it
        // are never updated from here; children are visited depth first in child order.
        List<UIComponent> children = uiComponent.getChildren();
        for (UIComponent child : children) {
            if (child instanceof QueryFragmentComponent) {
                QueryFragmentComponent queryFragmentComponent = (QueryFragmentComponent) child;
                queryFragmentComponent.update(query);
            } else {
                // If child is not a QueryFragmentComponent, call recursively
                updateRecursively(child, query);
            }
        }
    }

    /**
     * Reset the QueryFragmentComponent descendants.
     * 
     * <p>
     * Note : descendants of a QueryFragmentComponent are not visited.
     * <p>
     * If child is not a QueryFragmentComponent, call recursively
     */
    public static void resetRecursively(UIComponent uiComponent) {
        // Same walk as updateRecursively: a QueryFragmentComponent is reset and its own children
        // are left to it.
        List<UIComponent> children = uiComponent.getChildren();
        for (UIComponent child : children) {
            if (child instanceof QueryFragmentComponent) {
                QueryFragmentComponent queryFragmentComponent = (QueryFragmentComponent) child;
                queryFragmentComponent.reset();
            } else {
                resetRecursively(child);
            }
        }
    }

    /**
     * Fetch query expr components.
     * 
     * @param parent
     * @return the list of sub expressions components.
     */
    public static List<QueryExpressionComponent> fetchSubExpressionComponents(UIComponent parent) {
        // The parent itself is never collected, even when it is a QueryExpressionComponent; the
        // list is empty when no descendant matches.
        List<QueryExpressionComponent> queryExpressionComponents = new ArrayList<>();

        // Recursive fetch of QueryExpressionComponent.
        for (Object child : parent.getChildren()) {
            UIComponent uiComponent = (UIComponent) child;
            addQueryExpressionComponentsFrom(uiComponent, queryExpressionComponents);
        }

        return queryExpressionComponents;
    }

    protected static void addQueryExpressionComponentsFrom(UIComponent uiComponent,
            List<QueryExpressionComponent> queryExpressionComponents) {

        // Only the first QueryExpressionComponent on each branch is collected; expressions nested
        // inside it are not, and order follows the tree depth first.
        if (!(uiComponent instanceof QueryExpressionComponent)) {
            // Always try to fetch deeper
            for (Object child : uiComponent.getChildren()) {
                UIComponent childComponent = (UIComponent) child;
                addQueryExpressionComponentsFrom(childComponent, queryExpressionComponents);
            }
            return;
        }

        // Ok, we have something
        QueryExpressionComponent queryExpressionComponent = (QueryExpressionComponent) uiComponent;
        queryExpressionComponents.add(queryExpressionComponent);
    }
}

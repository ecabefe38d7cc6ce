/*
 * Faces component of type orion.component.Intersection that combines the query expressions of its
 * nested components into one Intersection. Its other behaviour comes from JunctionComponent.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.junction;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.expression.Intersection;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.JunctionComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.JunctionComponentHelper;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryExpressionComponent;

import java.util.List;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.Intersection")
public class IntersectionComponent extends JunctionComponent {

    @Override
    public Expression getExpression() {
        // Every call creates a new Intersection, so results are never shared. Each sub-component
        // returned by JunctionComponentHelper contributes its expression in the returned order. An
        // empty list gives an empty Intersection.
        Intersection intersection = new Intersection();
        List<QueryExpressionComponent> subExpressions = JunctionComponentHelper.fetchSubExpressionComponents(this);
        for (QueryExpressionComponent subComponent : subExpressions) {
            intersection.add(subComponent.getExpression());
        }
        return intersection;
    }

    @Override
    public void updateOperator(Query query) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}

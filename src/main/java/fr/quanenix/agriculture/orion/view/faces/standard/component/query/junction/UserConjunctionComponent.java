/*
 * Option of a UserJunctions menu, of component type orion.component.UserConjunction, whose own
 * getExpression folds the expressions of its nested components into a Conjunction. Label, flags
 * and the kernel lookup come from UserJunctionComponent.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.junction;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.expression.Conjunction;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.JunctionComponentHelper;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryExpressionComponent;

import java.util.List;

import javax.faces.component.FacesComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent("orion.component.UserConjunction")
public class UserConjunctionComponent extends UserJunctionComponent {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UserUnionComponent.class);
    
    @Override
    public Expression getExpression() {
        // Builds a new Conjunction per call from the components JunctionComponentHelper returns,
        // in that order. UserJunctionsComponent does not call this method: it skips option
        // children and instantiates the class of the kernel bean instead.
        Conjunction conjunction = new Conjunction();
        List<QueryExpressionComponent> subExpressions = JunctionComponentHelper.fetchSubExpressionComponents(this);
        for (QueryExpressionComponent subComponent : subExpressions) {
            conjunction.add(subComponent.getExpression());
        }
        return conjunction;
    }
    
    @Override
    public void updateOperator(Query query) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}

package fr.quanenix.agriculture.orion.view.faces.standard.component.scenario;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryExpressionComponent;

import javax.faces.component.FacesComponent;

/**
 * JSF Component for Scenario items
 */
@FacesComponent("orion.component.ScenarioItem")
public class ScenarioItemComponent extends AbstractBaseComponent implements QueryExpressionComponent
{
    public ScenarioItemComponent()
    {
    }

    /**
     * Always throws. The Expression has to be taken from the ScenarioEntity and not from this
     * component.
     */
    @Override
    public Expression getExpression()
    {
        throw new UnsupportedOperationException("The Expression must be retrieved from the ScenarioEntity of the ScenarioItem");
    }

    /**
     * Deliberately does nothing, so updating a query tree that contains scenario items is
     * harmless.
     */
    @Override
    public void update(Query query)
    {
        // Required by the interface; nothing to update on a ScenarioItem component
    }

    @Override
    public void reset()
    {
        // Required by the interface; nothing to reset on a ScenarioItem component
    }

    /**
     * Unlike update and reset, this always throws. Callers must skip scenario items when updating
     * operators.
     */
    @Override
    public void updateOperator(Query query)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

/*
 * Abstract container in a query form that delegates update from a query and reset to
 * JunctionComponentHelper's recursive routines over its nested expression components.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

public abstract class JunctionComponent extends AbstractBaseComponent implements QueryExpressionComponent {

    public void update(final Query query) {
        JunctionComponentHelper.updateRecursively(this, query);
    }

    public void reset() {
        JunctionComponentHelper.resetRecursively(this);
    }
}

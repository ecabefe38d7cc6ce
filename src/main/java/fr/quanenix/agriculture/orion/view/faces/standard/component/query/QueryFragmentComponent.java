/*
 * A contract that form and join components call on descendants to update, reorder operators or
 * reset.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.query.Query;

public interface QueryFragmentComponent {

    void update(Query query);

    void updateOperator(Query query);
    
    void reset();
}

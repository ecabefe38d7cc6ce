/*
 * Base client behavior that holds value expressions in its own lazily created map and supplies a
 * BehaviorStateHelper. The helper reads those expressions back through getValueExpression when no
 * literal value is stored.
 */
package fr.quanenix.agriculture.orion.view.faces.core.component.behavior;

import java.util.HashMap;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.StateHelper;
import javax.faces.component.behavior.ClientBehaviorBase;

public class AbstractBaseBehavior extends ClientBehaviorBase {

    protected StateHelper stateHelper;
    private Map<String, ValueExpression> bindings;

    /**
     * The helper is created on first use and then reused, so every attribute read and write on
     * this behavior shares one state map.
     */
    protected StateHelper getStateHelper() {
        if (stateHelper == null) {
            stateHelper = new BehaviorStateHelper(this);
        }

        return stateHelper;
    }

    public ValueExpression getValueExpression(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name ne doit pas \u00eatre null");
        }

        return (bindings == null) ? null : bindings.get(name);
    }

    /**
     * A null binding removes the entry, and the map is dropped once empty so getValueExpression
     * returns null again. clearInitialState runs in every case so the change is no longer treated
     * as part of the initial state.
     */
    public void setValueExpression(String name, ValueExpression binding) {
        if (name == null) {
            throw new IllegalArgumentException("name ne doit pas \u00eatre null");
        }

        if (binding != null) {
            if (bindings == null) {
                bindings = new HashMap(6, 1.0F);
            }

            bindings.put(name, binding);
        } else if (bindings != null) {
            bindings.remove(name);

            if (bindings.isEmpty()) {
                bindings = null;
            }
        }

        clearInitialState();
    }
}

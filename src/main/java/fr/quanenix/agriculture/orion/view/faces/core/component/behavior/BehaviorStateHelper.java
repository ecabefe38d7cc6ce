/*
 * Stores a behavior's attribute state in a HashMap keyed by property name. A value can be a single
 * object, a nested map written via put with a mapKey, or a list built via add. eval reads this map
 * first and then falls back to the owning behavior's value expression of the same name. saveState
 * flattens the entries into alternating key and value slots, followed by an initial-state flag.
 */
package fr.quanenix.agriculture.orion.view.faces.core.component.behavior;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.StateHelper;
import javax.faces.context.FacesContext;

public class BehaviorStateHelper implements StateHelper {

    /**
     * Only stored and returned; saveState does not consult it.
     */
    private boolean isTransient;
    private AbstractBaseBehavior baseBehavior;
    private Map<Serializable, Object> stateMap;

    public BehaviorStateHelper(AbstractBaseBehavior baseBehavior) {
        this.baseBehavior = baseBehavior;
        stateMap = new HashMap();
    }

    @Override
    public Object put(Serializable key, Object value) {
        return stateMap.put(key, value);
    }

    public Object remove(Serializable key) {
        return stateMap.remove(key);
    }

    /**
     * The nested map is created the first time a key is used. If the key already holds a non-map
     * value, the cast throws ClassCastException.
     */
    public Object put(Serializable key, String mapKey, Object value) {
        Map<String, Object> internalMap = (Map<String, Object>) stateMap.get(key);

        if (internalMap == null) {
            internalMap = new HashMap();
            stateMap.put(key, internalMap);
        }

        return internalMap.put(mapKey, value);
    }

    @Override
    public Object get(Serializable key) {
        return stateMap.get(key);
    }

    @Override
    public Object eval(Serializable key) {
        return eval(key, null);
    }

    /**
     * A stored null and a missing key both trigger the expression lookup, using key.toString() as
     * the expression name. For example, "disabled" with no stored value and no expression returns
     * the supplied default, false.
     */
    @Override
    public Object eval(Serializable key, Object defaultValue) {
        Object retVal = get(key);

        if (retVal == null) {
            ValueExpression ve = baseBehavior.getValueExpression(key.toString());

            if (ve != null) {
                retVal = ve.getValue(FacesContext.getCurrentInstance().getELContext());
            }
        }

        return ((retVal != null) ? retVal : defaultValue);
    }

    /**
     * The list is created with room for 4 items on the first add. If the key holds a non-list
     * value, the cast fails.
     */
    public void add(Serializable key, Object value) {
        List<Object> items = (List<Object>) get(key);

        if (items == null) {
            items = new ArrayList(4);
            stateMap.put(key, items);
        }

        items.add(value);
    }

    /**
     * Dispatches on the stored type: collections remove the value itself, while maps remove by
     * valueOrKey.toString(). Any other stored type gives null.
     */
    public Object remove(Serializable key, Object valueOrKey) {
        Object source = get(key);

        if (source instanceof Collection) {
            return removeFromList(key, valueOrKey);
        } else if (source instanceof Map) {
            return removeFromMap(key, valueOrKey.toString());
        } else {
            return null;
        }
    }

    /**
     * The array has 2n+1 slots, for example two entries give [k1, v1, k2, v2, flag]. Null values
     * are written as void.class. For a non-Serializable value, the key slot is written but the
     * index does not advance, so the next entry's key overwrites it.
     */
    @Override
    public Object saveState(FacesContext context) {
        if (context == null) {
            throw new NullPointerException();
        }

        Object[] savedState = new Object[(stateMap.size() * 2) + 1];
        int i = 0;

        for (Map.Entry<Serializable, Object> entry : stateMap.entrySet()) {
            Object value = entry.getValue();

            if (value == null) {
                value = void.class;
            }

            savedState[i * 2] = entry.getKey();

            if (value instanceof Serializable) {
                savedState[i * 2 + 1] = value;
                i++;
            }
        }

        // The last slot holds Boolean false only when the initial state is not marked; otherwise
        // it stays null.
        if (!baseBehavior.initialStateMarked()) {
            savedState[savedState.length - 1] = baseBehavior.initialStateMarked();
        }

        return savedState;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private Object saveMap(FacesContext context, Map<Serializable, Object> map) {
        if (map.isEmpty()) {
            if (!baseBehavior.initialStateMarked()) {
                return new Object[] { baseBehavior.initialStateMarked() };
            } else {
                return null;
            }
        }

        Object[] savedState = new Object[(map.size() * 2) + 1];
        int i = 0;

        for (Map.Entry<Serializable, Object> entry : map.entrySet()) {
            Object value = entry.getValue();

            if (value == null) {
                value = void.class;
            }

            savedState[i * 2] = entry.getKey();

            if (value instanceof Serializable) {
                savedState[i * 2 + 1] = value;
                i++;
            }
        }

        if (!baseBehavior.initialStateMarked()) {
            savedState[savedState.length - 1] = baseBehavior.initialStateMarked();
        }

        return savedState;
    }

    /**
     * Returns the Boolean from Collection.remove. The key is dropped once the list empties, so get
     * returns null afterwards.
     */
    private Object removeFromList(Serializable key, Object value) {
        Object ret = null;

        Collection<Object> list = (Collection<Object>) get(key);

        if (list != null) {
            if (ret == null) {
                ret = list.remove(value);
            } else {
                list.remove(value);
            }

            if (list.isEmpty()) {
                stateMap.remove(key);
            }
        }

        return ret;
    }

    /**
     * Returns the removed map value, or null if none. An emptied map is removed from stateMap, as
     * with lists.
     */
    private Object removeFromMap(Serializable key, String mapKey) {
        Object ret = null;

        Map<String, Object> map = (Map<String, Object>) get(key);

        if (map != null) {
            if (ret == null) {
                ret = map.remove(mapKey);
            } else {
                map.remove(mapKey);
            }

            if (map.isEmpty()) {
                stateMap.remove(key);
            }
        }

        return ret;
    }

    @Override
    public boolean isTransient() {
        return isTransient;
    }

    @Override
    public void setTransient(boolean newTransientValue) {
        isTransient = newTransientValue;
    }
}

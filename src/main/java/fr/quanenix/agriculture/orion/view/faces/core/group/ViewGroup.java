/*
 * Holds the components of one view group, keyed by their id. When two components share an id, the
 * first one registered is kept and later ones are ignored.
 */
package fr.quanenix.agriculture.orion.view.faces.core.group;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewGroup {

    public final static String DEFAULT_REFRESH_VIEW_GROUP_ID = "refresh-default-group";
    private String id;
    private Map<String, GroupsRefHolder> components;

    public ViewGroup(String id) {
        this.id = id;
        components = new HashMap<String, GroupsRefHolder>();
    }

    /**
     * Builds a new set from the map values, so callers can change it without changing the group.
     */
    public Set<GroupsRefHolder> getComponents() {
        return new HashSet<GroupsRefHolder>(components.values());
    }

    public void addComponent(GroupsRefHolder component) {
        String id = component.getId();
        if (!components.containsKey(id)) {
            components.put(id, component);
        }
    }

    public String getId() {
        return id;
    }
}

/*
 * Indexes components by the group ids they declare and creates a group the first time its id is
 * seen. It can then list the components of any set of groups. The index serves one view at a time:
 * registering under a different view id, compared ignoring case, first clears every group.
 */
package fr.quanenix.agriculture.orion.view.faces.core.group;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewGroupManager {

    private Map<String, ViewGroup> viewGroups;
    private String viewId = "";

    public ViewGroupManager() {
        viewGroups = new HashMap<String, ViewGroup>();
    }

    /**
     * Null entries in the component's group list are skipped.
     */
    protected void registerComponent(GroupsRefHolder component) {
        for (String groupId : component.getGroupListIds()) {
            if (groupId != null) {
                if (!viewGroups.containsKey(groupId)) {
                    ViewGroup viewGroup = new ViewGroup(groupId);
                    viewGroups.put(groupId, viewGroup);
                }
                viewGroups.get(groupId).addComponent(component);
            }
        }
    }

    /**
     * The view id starts as an empty string, so the first call with any non-empty id clears the
     * empty map and records that id.
     */
    public void registerComponent(String viewId, GroupsRefHolder component) {
        if (!this.viewId.equalsIgnoreCase(viewId)) {
            viewGroups.clear();
            this.viewId = viewId;
        }
        registerComponent(component);
    }

    public ViewGroup getViewGroup(String groupId) {
        return viewGroups.get(groupId);
    }

    /**
     * Collecting into a set removes duplicates when one component belongs to several requested
     * groups. Unknown group ids add nothing.
     */
    public Collection<GroupsRefHolder> getComponents(List<String> groupIds) {
        Set<GroupsRefHolder> components = new HashSet<GroupsRefHolder>();
        for (String groupId : groupIds) {
            if (viewGroups.get(groupId) != null) {
                components.addAll(viewGroups.get(groupId).getComponents());
            }
        }
        return components;
    }
}

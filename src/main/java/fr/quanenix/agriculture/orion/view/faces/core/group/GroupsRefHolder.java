package fr.quanenix.agriculture.orion.view.faces.core.group;

import java.util.List;

/**
 * Implemented by components that belong to view groups. AjaxBehavior adds an implementation to its
 * render set only when it is also a UIComponent.
 */
public interface GroupsRefHolder {

    /**
     * Return a list of view group ids
     */
    public List<String> getGroupListIds();

    public void setGroupIds(String groupIds);

    public String getGroupIds();
    

    /**
     * Return the client identifier
     */
    public String getClientId();
    
    /**
     * return the identifier
     */
    public String getId();
  
}

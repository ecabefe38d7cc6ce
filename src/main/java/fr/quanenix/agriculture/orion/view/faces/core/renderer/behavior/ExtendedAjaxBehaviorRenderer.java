package fr.quanenix.agriculture.orion.view.faces.core.renderer.behavior;

import fr.quanenix.agriculture.orion.view.faces.core.behavior.ExtendedAjaxBehavior;
import fr.quanenix.agriculture.orion.view.faces.core.group.GroupsRefHolder;
import fr.quanenix.agriculture.orion.view.faces.core.group.ViewGroupManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.behavior.ClientBehaviorContext;
import javax.faces.context.FacesContext;
import javax.faces.render.ClientBehaviorRenderer;
import javax.faces.render.FacesBehaviorRenderer;

/**
 * Ajaxorion behavior renderer based by default on javax.faces.behavior.Ajax
 * 
 */
@ResourceDependencies({
        @ResourceDependency(library = "javax.faces", name = "jsf.js"),
        @ResourceDependency(library = "js", name = "spin.#{themeService.scriptExt}", target =
        "body"),
        @ResourceDependency(library = "js", name = "orion-core.#{themeService.scriptExt}", target =
        "body"),
        @ResourceDependency(library = "js", name = "orion-ajax.#{themeService.scriptExt}", target =
        "body") })
@FacesBehaviorRenderer(rendererType = "orion.renderer.xhtml.ExtendedAjax")
public class ExtendedAjaxBehaviorRenderer extends ClientBehaviorRenderer {

    /** Get the javax.faces.behavior.Ajax delegate behaviour renderer.
     * 
     *      @param fc
     *            the current faces context
     */
    private ClientBehaviorRenderer getDelegate(FacesContext fc) {
        ClientBehaviorRenderer result = null;
        result = fc.getRenderKit().getClientBehaviorRenderer("javax.faces.behavior.Ajax");
        return result;
    }

    /*
     * (non-Javadoc)
     * @see javax.faces.render.ClientBehaviorRenderer#getScript(javax.faces.component.behavior.ClientBehaviorContext, javax.faces.component.behavior.ClientBehavior)
     */
    @Override
    public String getScript(ClientBehaviorContext behaviorContext, ClientBehavior behavior) {
        // Only ExtendedAjaxBehavior instances are accepted; any other behavior fails this cast.
        ExtendedAjaxBehavior extendedBehavior = (ExtendedAjaxBehavior) behavior;
        // A disabled behavior produces no script and leaves its render list untouched.
        if (extendedBehavior.isDisabled()) {
            return null;
        }
        // Must run before the delegate builds the script, so that the delegate reads the render
        // list already extended with the group components.
        addGroupComponentsToRender(behaviorContext, extendedBehavior);

        ClientBehaviorRenderer delegate = getDelegate(behaviorContext.getFacesContext());
        String result = delegate.getScript(behaviorContext, behavior);
        if (result == null) {
            return null;
        }
        // Points the generated call at the orion-ajax script declared above instead of the
        // delegate's own handler. This only matches script in the "mojarra.ab(" form; any other
        // output is returned unchanged.
        result = result.replace("mojarra.ab(", "orion.ajax.ab(");
        return result;
    }

    /*
     * (non-Javadoc)
     * @see javax.faces.render.ClientBehaviorRenderer#decode(javax.faces.context.FacesContext, javax.faces.component.UIComponent, javax.faces.component.behavior.ClientBehavior)
     */
    @Override
    public void decode(FacesContext facesContext, UIComponent component, ClientBehavior behavior) {
        ClientBehaviorRenderer delegate = getDelegate(facesContext);
        delegate.decode(facesContext, component, behavior);
    }

    /**
     * Gets the collection of UIComponents which should be rendered based on the render groups of the behaviour, always including the
     * default refresh group.
     * 
     * @param behaviorContext the client behaviour context
     * @param extendedAjaxBehavior the behaviour on which to analyse an extension ExtendedAjaxBehavior#getRenderGroups()
     * @return The collection of components to render.
     */
    public Collection<UIComponent> getGroupComponentsToRender(ClientBehaviorContext behaviorContext, ExtendedAjaxBehavior extendedAjaxBehavior) {
        Collection<String> groupsIds = extendedAjaxBehavior.getRenderGroups();
        // A set, so a component reached through several groups is rendered only once.
        Set<UIComponent> componentsToRender = new HashSet<UIComponent>();
        ViewGroupManager viewGroupManager = extendedAjaxBehavior.getViewGroupManager();

        List<String> groupsIdsList = new ArrayList<String>();
        if (groupsIds != null) {
            groupsIdsList.addAll(groupsIds);
        }
        // The default refresh group is always rendered, even when the behavior names no groups or
        // its groups are null.
        if (!groupsIdsList.contains("refresh-default-group")) {
            groupsIdsList.add("refresh-default-group");
        }
        for (GroupsRefHolder groupComponent : viewGroupManager.getComponents(groupsIdsList)) {
            // only group holders which are components can be rendered
            if (groupComponent instanceof UIComponent) {
                componentsToRender.add((UIComponent) groupComponent);
            }
        }
        return componentsToRender;

    }

    /**
     * Compute the components to render from groups defined in ajax behaviour; add their client id to the behaviour render list
     * attribute.
     * 
     * @param behaviorContext behaviour context
     * @param extendedAjaxBehavior behaviour to update
     */
    protected void addGroupComponentsToRender(ClientBehaviorContext behaviorContext, ExtendedAjaxBehavior extendedAjaxBehavior) {
        Collection<UIComponent> toRendersFromGroup = getGroupComponentsToRender(behaviorContext, extendedAjaxBehavior);
        if (toRendersFromGroup != null) {
            Collection<String> render = new ArrayList<String>();
            render.addAll(extendedAjaxBehavior.getRender());
            for (UIComponent componentToRender : toRendersFromGroup) {
                String clientId = componentToRender.getClientId();
                // The leading ":" makes the id absolute from the view root. The contains check
                // keeps repeated calls from adding the same id twice.
                if (!render.contains(":" + clientId)) {
                    render.add(":" + clientId);
                }

            }
            // This changes the behavior itself, so the added ids remain for every later call on
            // the same behavior.
            extendedAjaxBehavior.setRender(render);
        }
    }
}

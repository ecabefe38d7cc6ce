/*
 * Ajax client behavior whose attributes are stored in the BehaviorStateHelper under PropertyKeys
 * names. When no value has been stored, an attribute falls back to a value expression of the same
 * name. The list getters split the space-separated strings once and cache the result in fields.
 * getComponentsToRender turns render ids and render groups into one set of components, using
 * findComponent for ids and the injected ViewGroupManager for groups. Rendering is delegated to
 * the "orion.renderer.xhtml.Ajax" renderer.
 */
package fr.quanenix.agriculture.orion.view.faces.core.component.behavior;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.view.faces.core.group.GroupsRefHolder;
import fr.quanenix.agriculture.orion.view.faces.core.group.ViewGroupManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.component.behavior.ClientBehaviorContext;
import javax.faces.component.behavior.FacesBehavior;
import javax.faces.event.AjaxBehaviorListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesBehavior("orion.behavior.Ajax")
public class AjaxBehavior extends AbstractBaseBehavior {

    private static final Logger LOGGER = LoggerFactory.getLogger(AjaxBehavior.class);

    public static final String RENDERER_ID = "orion.renderer.xhtml.Ajax";

    private static final String PARAM_SEPARATOR = " ";

    /**
     * These caches are filled on the first call to their list getter and reused afterwards. No
     * setter clears them, so each list reflects the attribute value at the time of that first
     * read.
     */
    private List<String> sourcesList;

    private List<String> renderListGroups;
    private List<String> renderListIds;

    @Inject
    private ViewGroupManager viewGroupManager;

    @Override
    public String getRendererType() {
        return RENDERER_ID;
    }

    public String getSources() {
        // eval returns the stored value if there is one; otherwise it evaluates the value
        // expression registered under "sources".
        return (String) getStateHelper().eval(PropertyKeys.sources.toString());
    }

    public void setSources(String sources) {
        getStateHelper().put(PropertyKeys.sources.toString(), sources);

        // Marks the behavior's state as changed from its initial state, so the new value is saved
        // with it.
        clearInitialState();
    }

    public List<String> getListSources() {
        String sources = getSources();

        if (sourcesList == null) {
            sourcesList = toList(sources);
        }

        return sourcesList;
    }

    public String getRenderGroups() {
        return (String) getStateHelper().eval(PropertyKeys.renderGroups.toString());
    }

    public void setRenderGroups(String renderGroupsString) {
        getStateHelper().put(PropertyKeys.renderGroups.toString(), renderGroupsString);

        clearInitialState();
    }

    /**
     * Splits on single spaces and always appends "refresh-default-group". For example, "a b" → [a,
     * b, refresh-default-group], and null → [refresh-default-group]. The result is therefore never
     * null, and callers get an unmodifiable view of the cached list.
     */
    public List<String> getRenderListGroups() {
        String renderGroups = getRenderGroups();

        if (renderListGroups == null) {
            renderListGroups = (renderGroups != null)
                    ? new ArrayList(Arrays.asList(renderGroups.split(PARAM_SEPARATOR)))
                    : new ArrayList();

            renderListGroups.add("refresh-default-group");
        }

        return Collections.unmodifiableList(renderListGroups);
    }

    public String getRenderIds() {
        return (String) getStateHelper().eval(PropertyKeys.renderIds.toString());
    }

    public List<String> getRenderListIds() {
        String renderIds = getRenderIds();

        if (renderListIds == null) {
            renderListIds = toList(renderIds);
        }

        return renderListIds;
    }

    public void setRenderIds(String renderIds) {
        getStateHelper().put(PropertyKeys.renderIds.toString(), renderIds);

        clearInitialState();
    }

    /**
     * An unset attribute reads as false, because false is passed to eval as the default.
     */
    public Boolean isDisabled() {
        Boolean result = (Boolean) getStateHelper().eval(PropertyKeys.disabled.toString(),
                false);

        return ((result != null) ? result : false);
    }

    public void setDisabled(Boolean disabled) {
        getStateHelper().put(PropertyKeys.disabled.toString(), disabled);

        clearInitialState();
    }

    public Boolean isImmediate() {
        Boolean result = (Boolean) getStateHelper().eval(PropertyKeys.immediate.toString(),
                false);

        return ((result != null) ? result : false);
    }

    public void setImmediate(Boolean immediate) {
        getStateHelper().put(PropertyKeys.immediate.toString(), immediate);

        clearInitialState();
    }

    public String getOnerror() {
        return (String) getStateHelper().eval(PropertyKeys.onerror.toString());
    }

    public void setOnerror(String onerror) {
        getStateHelper().put(PropertyKeys.onerror.toString(), onerror);

        clearInitialState();
    }

    public String getOnevent() {
        return (String) getStateHelper().eval(PropertyKeys.onevent.toString());
    }

    public void setOnevent(String onevent) {
        getStateHelper().put(PropertyKeys.onevent.toString(), onevent);

        clearInitialState();
    }

    protected List<String> toList(String attributeValue) {
        if ((attributeValue != null) && (attributeValue.length() != 0)) {
            if (attributeValue.indexOf(PARAM_SEPARATOR) == -1) {
                if (attributeValue.startsWith("@")
                        && (KeywordsKeys.getKeywordsKeys(attributeValue) != null)) {
                    return KeywordsKeys.toSingletonList(KeywordsKeys.getKeywordsKeys(attributeValue));
                } else {
                    return Collections.singletonList(attributeValue);
                }
            } else {
                return Collections
                        .unmodifiableList(Arrays.asList(attributeValue.split(PARAM_SEPARATOR)));
            }
        }

        return null;
    }

    public Collection<UIComponent> getComponentsToRender(ClientBehaviorContext behaviorContext) {
        LOGGER.debug("START - getComponentsToRender");
        Set<UIComponent> componentsToRender = new HashSet<UIComponent>();

        UIViewRoot uIViewRoot = behaviorContext.getFacesContext().getViewRoot();
        UIComponent currentComponent = behaviorContext.getComponent();

        UIComponent component = null;

        if (getRenderListIds() != null) {

            for (String renderId : getRenderListIds()) {
                // get component from current element
                component = currentComponent.findComponent(renderId);

                if (component != null) {
                    LOGGER.debug("Adding {} component to refresh component list.", renderId);
                    componentsToRender.add(component);
                    continue;
                }

                // get component from JSF view root
                component = uIViewRoot.findComponent(renderId);

                if (component != null) {
                    LOGGER.debug("Adding {} component to refresh component list.", renderId);
                    componentsToRender.add(component);
                    continue;
                }

                // no component found!
                LOGGER.warn("No component found for {} into refresh component list.", renderId);
            }
        } // else no component to refresh!

        // getRenderListGroups never returns null, so this branch always runs and includes the
        // default refresh group.
        if (getRenderListGroups() != null) {
            // get all components for groups
            for (GroupsRefHolder groupComponent : viewGroupManager.getComponents(getRenderListGroups())) {
                // Group holders that are not UIComponents are skipped without logging.
                if (groupComponent instanceof UIComponent) {
                    LOGGER.debug("Adding {} component to refresh component list.",
                            groupComponent.getClientId());

                    componentsToRender.add(((UIComponent) groupComponent));
                }
            }

            return componentsToRender;
        } // else no jsf group loaded!

        return componentsToRender;
    }

    /**
     * Listeners are stored in ClientBehaviorBase's behavior listener list.
     */
    public void addAjaxBehaviorListener(AjaxBehaviorListener listener) {
        addBehaviorListener(listener);
    }

    public void removeAjaxBehaviorListener(AjaxBehaviorListener listener) {
        removeBehaviorListener(listener);
    }

    protected static enum PropertyKeys {

        onerror, onevent, sources, renderIds, renderGroups, disabled, immediate;
    }

    protected static enum KeywordsKeys {

        ALL, FORM, THIS, NONE;

        static List<String> ALL_LIST = Collections.singletonList("@all");
        static List<String> FORM_LIST = Collections.singletonList("@form");
        static List<String> THIS_LIST = Collections.singletonList("@this");
        static List<String> NONE_LIST = Collections.singletonList("@none");

        String toString;

        KeywordsKeys(String toString) {
            this.toString = toString;
        }

        KeywordsKeys() {
        }

        @Override
        public String toString() {
            return ((this.toString != null) ? this.toString : super.toString());
        }

        public String toKeywordLabel() {
            return new StringBuilder("@").append(this.toString().toLowerCase()).toString();
        }

        /**
         * Linear scan over the four constants, returning null when nothing matches. A null
         * keywordName throws NullPointerException, which is why toList checks the "@" prefix
         * first.
         */
        public static KeywordsKeys getKeywordsKeys(String keywordName) {
            for (KeywordsKeys keyword : KeywordsKeys.values()) {
                if (keywordName.equals(keyword.toKeywordLabel())) {
                    return keyword;
                }
            }

            return null;
        }

        /**
         * Returns shared immutable singleton lists, so callers must not modify the result.
         */
        public static List<String> toSingletonList(KeywordsKeys keyword) {
            switch (keyword) {
                case ALL:
                    return ALL_LIST;
                case FORM:
                    return FORM_LIST;
                case THIS:
                    return THIS_LIST;
                case NONE:
                    return NONE_LIST;
            }

            return Collections.emptyList();
        }
    }
}

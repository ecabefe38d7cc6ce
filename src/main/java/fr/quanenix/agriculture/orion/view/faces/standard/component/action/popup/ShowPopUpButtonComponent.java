/*
 * Configures the ShowPopUpAction behind a button that opens a pop-up. After the parent has applied
 * its own attributes, the button copies its URL, target and size into the action. When a "for" id
 * is given, it then searches the whole view for the component with that id and takes from it the
 * opener controller and the property name to assign. Every step requires the action to be a
 * ShowPopUpAction and throws IllegalArgumentException otherwise. Attribute values are held in the
 * JSF state helper.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.action.popup;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.action.navigation.ShowPopUpAction;
import fr.quanenix.agriculture.orion.view.Assignable;
import fr.quanenix.agriculture.orion.view.AssignableProperty;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import java.util.Iterator;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To represent a button to show a popUp window.
 */
@FacesComponent("orion.component.ShowPopUpButton")
public class ShowPopUpButtonComponent extends ButtonComponent {

    /**
     * The constants are used directly as state helper keys. Because "for" is a Java keyword, the
     * constant forValue carries the attribute name "for" explicitly.
     */
    public enum PropertyKeys {
        target, url, width, height, forValue("for"), popUpTitle("popUpTitle"),
        ;

        /**
         * Null for constants declared without a name, such as target or width.
         */
        String toString;

        private PropertyKeys(String toString) {
            this.toString = toString;
        }

        private PropertyKeys() {

        }

        @Override
        public String toString() {
            // Falls back to the enum name, so forValue gives "for" while width gives "width".
            return toString != null ? toString : super.toString();
        }

    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ShowPopUpButtonComponent.class);

    public String getTarget() {
        return (String) getStateHelper().eval(PropertyKeys.target);
    }

    public void setTarget(String target) {
        getStateHelper().put(PropertyKeys.target, target);
    }

    public String getFor() {
        return (String) getStateHelper().eval(PropertyKeys.forValue);
    }

    public void setFor(String forValue) {
        getStateHelper().put(PropertyKeys.forValue, forValue);
    }

    public String getUrl() {
        return (String) getStateHelper().eval(PropertyKeys.url);
    }

    public void setUrl(String url) {
        getStateHelper().put(PropertyKeys.url, url);
    }

    public String getPopUpTitle() {
        return (String) getStateHelper().eval(PropertyKeys.popUpTitle);
    }

    public void setPopUpTitle(String popUpTitle) {
        getStateHelper().put(PropertyKeys.popUpTitle, popUpTitle);
    }

    /**
     * Null when the attribute is unset, which is why applyUrlToAction checks for null before
     * unboxing.
     */
    public Integer getWidth() {
        return (Integer) getStateHelper().eval(PropertyKeys.width);
    }

    public void setWidth(Integer width) {
        getStateHelper().put(PropertyKeys.width, width);
    }

    public Integer getHeight() {
        return (Integer) getStateHelper().eval(PropertyKeys.height);
    }

    public void setHeight(Integer height) {
        getStateHelper().put(PropertyKeys.height, height);
    }

    @Override
    protected void applyAttributesToCommandAndAction(Action action) {
        // Order matters: the parent configures the action first, then the URL and size are copied,
        // then the two "for"-based lookups run. A wrong action type therefore already fails inside
        // applyUrlToAction.
        super.applyAttributesToCommandAndAction(action);
        applyUrlToAction(action);
        applyOpenerControllerForAction(action);
        applyPropertiesForAction(action);
    }

    /**
     * Applies the URL property to the ShowPopUpAction.
     * 
     * @param action
     *            the action in which the URL must be set
     */
    protected void applyUrlToAction(Action action) {
        ShowPopUpAction showPopUpAction = getShowPopUpAction(action);
        showPopUpAction.setUrl(getUrl());
        // la cible et la taille distinguent aussi les actions (equals) : deux boutons vers la même page n'en partagent pas
        showPopUpAction.setTarget(getTarget());
        // An unset width or height is passed on as 0 rather than null, because a null Integer
        // would fail when unboxed.
        showPopUpAction.setWidth(getWidth() == null ? 0 : getWidth());
        showPopUpAction.setHeight(getHeight() == null ? 0 : getHeight());
    }

    /**
     * Applies the opener controller property to the ShowPopUpAction if it has not been set yet.
     * 
     * @param action
     *            the action in which the for property must be set
     */
    private void applyOpenerControllerForAction(Action action) {
        ShowPopUpAction showPopUpAction = getShowPopUpAction(action);
        // The search starts at the view root, so "for" is compared with plain component ids
        // anywhere in the view, not with client ids.
        UIComponent viewRoot = getFacesContext().getViewRoot();
        String forValue = getFor();
        // Without "for", whatever opener controller the action already has is left untouched.
        if (forValue == null) // no for
            return;
        UIComponent relatedComponent = findForComponent(viewRoot, forValue);
        // A missing id and a component of the wrong type end in the same exception, which stops
        // the rest of the attribute application.
        if (relatedComponent == null || !(relatedComponent instanceof Assignable)) {
            String errorMessage = String.format("The ShowPopUpButton's \"for\" attribute must refer to an existing %s component.",
                    Assignable.class.getName());
            LOGGER.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
        Assignable assignableComponent = (Assignable) relatedComponent;
        if (LOGGER.isTraceEnabled() && assignableComponent instanceof UIComponent) {
            LOGGER.trace("--> assignableComponent.id: {}, clientId: {}", ((UIComponent) assignableComponent).getId(),
                    ((UIComponent) assignableComponent).getClientId());
        }
        // Only an empty opener controller is filled in, so a value the action already holds is
        // kept.
        if (showPopUpAction.getOpenerController() == null) {
            LOGGER.info("Assigning opener controller name {} from parent {}", assignableComponent.getOpenerController(), assignableComponent);
            showPopUpAction.setOpenerController(assignableComponent.getOpenerController());
        }
    }

    /**
     * Depth-first, pre-order search over facets and children that returns the first component
     * whose id equals forValue, or null. When two naming containers reuse an id, the one met first
     * in iteration order wins.
     */
    private UIComponent findForComponent(UIComponent parentComponent, String forValue) {
        UIComponent childFound = null;
        String parentId = parentComponent.getId();
        // The starting component itself can be the match, so a root whose id equals forValue is
        // returned without any descent.
        if (forValue.equals(parentId)) {
            return parentComponent;
        }
        Iterator<UIComponent> childIterator = parentComponent.getFacetsAndChildren();
        UIComponent child;
        // The loop stops as soon as a subtree has returned a match, so later siblings are not
        // visited.
        while (childIterator.hasNext() && childFound == null) {
            child = childIterator.next();
            if (forValue.equals(child.getId())) {

                return child;
            }
            // Recursion goes one level per tree level, so very deep views use a matching stack
            // depth.
            childFound = findForComponent(child, forValue);
        }
        return childFound;
    }

    /**
     * Applies parent properties's component to this button.
     * 
     * @param action
     *            the action in which the name must be set
     */
    private void applyPropertiesForAction(Action action) {
        ShowPopUpAction showPopUpAction = getShowPopUpAction(action);
        UIComponent viewRoot = getFacesContext().getViewRoot();
        String forValue = getFor();
        if (forValue == null) // no for : no property
            return;
        // The same tree search runs again here. With "for" set, the component found must therefore
        // implement both Assignable and AssignableProperty, or one of the two steps throws.
        UIComponent relatedComponent = findForComponent(viewRoot, forValue);
        if (relatedComponent == null || !(relatedComponent instanceof AssignableProperty)) {
            String errorMessage = String.format("The ShowPopUpButton's \"for\" attribute must refer to an existing %s component.",
                    AssignableProperty.class.getName());
            LOGGER.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }
        AssignableProperty assignablePropertyComponent = (AssignableProperty) relatedComponent;
        if (LOGGER.isTraceEnabled() && assignablePropertyComponent instanceof UIComponent) {
            LOGGER.trace("--> assignablePropertyComponent.id: {}, clientId: {}", ((UIComponent) assignablePropertyComponent).getId(),
                    ((UIComponent) assignablePropertyComponent).getClientId());
        }
        final String propertyName;
        // The alias takes precedence over the name. For example, name "customer" with alias
        // "buyer" gives the property name "buyer"; with no alias it gives "customer".
        if (assignablePropertyComponent.getAlias() == null) {
            LOGGER.info("Assigning action property name from parent name : {}", assignablePropertyComponent.getName());
            propertyName = assignablePropertyComponent.getName();
        } else {
            LOGGER.info("Assigning action property name from parent alias : {}", assignablePropertyComponent.getAlias());
            propertyName = assignablePropertyComponent.getAlias();
        }
        showPopUpAction.setPropertyName(propertyName);
    }

    /**
     * Shared guard for all three apply steps. It logs the runtime class of the wrong action before
     * throwing.
     */
    protected ShowPopUpAction getShowPopUpAction(Action action) throws IllegalArgumentException {
        ShowPopUpAction showPopUpAction;
        if (!(action instanceof ShowPopUpAction)) {
            LOGGER.error("The ShowPopUpButton's action must be a ShowPopUpAction.\nIts current action is of type {}.",
                    action.getClass());
            throw new IllegalArgumentException("The ShowPopUpButton's action must be a ShowPopUpAction.");
        }
        showPopUpAction = (ShowPopUpAction) action;
        return showPopUpAction;
    }

    /**
     * Walks up the parent hierarchy of the given component to find the first parent of the given type.
     * 
     * @param component
     *            the component whose parents are searched
     * @param type
     *            the wanted parent type
     * @return the first parent of the given type, or null if none
     * @throws IllegalArgumentException
     *             if a UIComponent does not directly inherit type UIComponent.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getParentComponentOfType(UIComponent component, Class<T> type) throws IllegalArgumentException {
        // The search starts at the parent, never at the component itself, and returns null once
        // the root is passed.
        if (component.getParent() == null) {
            return null;
        }
        // isAssignableFrom also accepts subclasses and implementations of an interface type, so
        // any parent that is a kind of the requested type matches.
        if (type.isAssignableFrom(component.getParent().getClass())) {
            return (T) component.getParent();
        }
        if (!(component.getParent() instanceof UIComponent)) {

            LOGGER.error("The ShowPopUpButton's parent's hierarchy must be of type UIComponent.");
            throw new IllegalArgumentException("The ShowPopUpButton's parent's hierarchy must be of type UIComponent.");
        }

        // Climbs one level per call until a match or the root is reached.
        return getParentComponentOfType(component.getParent(), type);
    }

}

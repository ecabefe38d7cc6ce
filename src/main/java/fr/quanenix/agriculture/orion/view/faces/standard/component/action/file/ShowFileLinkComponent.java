/*
 * Provides a link that shows a file, keeping its optional window width and height, its value, and
 * the name of the property that holds the file descriptor in component state. When the action is
 * configured, a ShowFileAction receives the resolved property name and the size. ShowFileWindow is
 * then applied to the command with the value and that size. The property name is resolved on first
 * use and cached in state after that.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.action.file;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.action.ShowFileAction;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.navigation.LinkComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.model.ModelComponent;

import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * A component who can 'show' a value, i.e a URI provided to be rendered in a view which can display
 * given URI.
 *
 */
@FacesComponent(value = "orion.component.ShowFileLink")
public class ShowFileLinkComponent extends LinkComponent {

    /**
     * Property keys for component
     */
    protected static enum PropertyKeys {

        /**
         * Constant names serve as state keys, and value.toString() is also the attribute name
         * looked up for a value expression.
         */
        value, width, height, fileDescriptorPropertyName;
    }

    public Integer getWidth() {
        // StateHelper.eval gives null when nothing was set, so width and height are optional.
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

    protected String getFileDescriptorPropertyName() {
        return (String) getStateHelper().eval(PropertyKeys.fileDescriptorPropertyName);
    }

    protected void setFileDescriptorPropertyName(String fileDescriptorPropertyName) {
        getStateHelper().put(PropertyKeys.fileDescriptorPropertyName, fileDescriptorPropertyName);
    }

    /**
     * Adds nothing to the parent's preparation; the link is not disabled when the value is null.
     */
    @Override
    public void prepareEncode(FacesContext facesContext) {
        super.prepareEncode(facesContext);
    }

    @Override
    protected void applyAttributesToCommandAndAction(Action action) {
        super.applyAttributesToCommandAndAction(action);

        // Other action types get only the attributes applied by the parent class.
        if (action instanceof ShowFileAction) {
            ShowFileAction showFileAction = (ShowFileAction) action;

            // set the name of property which has the fileDesctriptor to render
            showFileAction.setFileDescriptorPropertyName(guessFileDescriptorPropertyName());

            // set optional size for the windows
            showFileAction.setWidth(getWidth());
            showFileAction.setHeight(getHeight());

            // a file shown by the browser opens in its own window
            ShowFileWindow.apply(secureGetCommandComponent(), getValue(), getWidth(), getHeight());


        }
    }

    /**
     * The Action must know which is the son properties of businessclass of businesscontroller ref which
     * contains the File descriptor to render.
     *
     * @return the name of the property
     */
    protected String guessFileDescriptorPropertyName() {

        String property = getFileDescriptorPropertyName();
        // Only the first call resolves the name; later calls return the stored name, so a change
        // to the value expression afterwards is not picked up.
        if (property == null) {
            ValueExpression valueExpression = getValueExpression(PropertyKeys.value.toString());
            if (valueExpression == null) {
                // With no expression, the literal value is the property name itself, for example
                // "attachment", so it must be a String or the cast fails.
                property = (String) getValue();
            } else {
                // Needs an enclosing ModelComponent, which maps the bound expression to a property
                // name; with none, modelComponent is null here.
                ModelComponent modelComponent = findParentModelComponent(this);
                property = modelComponent.resolveProperty(valueExpression);
            }
            if (property == null) {
                throw new IllegalStateException(String.format(
                        "Cannot property of type FileDescriptor for businnes Class of Business Controller with ref %s",
                        getControllerRef()));
            }
            setFileDescriptorPropertyName(property);
        }

        // Read back from state; after the store above, this is the same name as property.
        return getFileDescriptorPropertyName();
    }

    public Object getValue() {

        // A bound expression takes precedence over a stored literal and is evaluated on each call,
        // so the result follows the current model data.
        ValueExpression valueValueExpression = getValueExpression(PropertyKeys.value.toString());
        if (valueValueExpression == null) {
            return getStateHelper().eval(PropertyKeys.value);
        } else {
            return valueValueExpression.getValue(getFacesContext().getELContext());
        }
    }

    public void setValue(Object value) {
        getStateHelper().put(PropertyKeys.value, value);
    }

    /**
     * Starts at the given component itself and walks up the parents, returning the first
     * ModelComponent, or null once past the root.
     */
    protected final ModelComponent findParentModelComponent(UIComponent fromUIComponent) {
        if (fromUIComponent == null) {
            return null;
        }
        if (fromUIComponent instanceof ModelComponent) {
            return (ModelComponent) fromUIComponent;
        }
        return findParentModelComponent(fromUIComponent.getParent());
    }
}

package fr.quanenix.agriculture.orion.view.faces.standard.component.property.event;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractInputPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.NullItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ValueChangeEvent;
import javax.faces.event.ValueChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * {@link ValueChangeListener} kind object class attached to property's components when they are linked to a {@link Controller},
 * listens to {@link ValueChangeEvent} thrown by property's components and notify controller's view as follow :
 * <ul>
 * <li>When new input value is found different from previous,
 * the modified state of property's component is set to true and
 * the link Controller is notified</li>
 * <li>When new input value is the same as previous,
 * the modified state of property's component is set to false and
 * the link Controller is NOT NOTIFIED</li>
 * </ul>
 * </p>
 * 
 */
public class PropertyChangeListener implements ValueChangeListener {

    /**
     * Logger instance
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PropertyChangeListener.class);
    /**
     * Kernel that manage controllers
     */
    @Inject
    Kernel kernel;

    /**
     * {@inheritDoc}
     */
    @Override
    public void processValueChange(ValueChangeEvent event) throws AbortProcessingException {
        UIComponent component = event.getComponent();
        // Only components whose direct parent is an AbstractInputPropertyComponent are handled;
        // events from any other component are ignored.
        if (component.getParent() instanceof AbstractInputPropertyComponent) {
            AbstractInputPropertyComponent abstractInputPropertyComponent = (AbstractInputPropertyComponent) component.getParent();

            // Notify controller that view has changed only if value changed
            boolean modified = !isSame(event.getOldValue(), event.getNewValue());
            // Set on every change, so typing the old value back clears the modified mark.
            abstractInputPropertyComponent.setModified(modified);

            if (modified) {
                notifyView(event.getOldValue(), event.getNewValue(), abstractInputPropertyComponent);
            }
        }
    }

    /**
     * Set the kernel
     * 
     * @param kernel
     */
    public void setKernel(Kernel kernel) {
        this.kernel = kernel;
    }

    /**
     * Notify view that value has changed
     * 
     * @param oldValue
     *            old property value
     * @param newValue
     *            new property value
     * @param abstractInputPropertyComponent
     *            component's property that is in interception
     */
    protected void notifyView(Object oldValue, Object newValue,
            AbstractInputPropertyComponent abstractInputPropertyComponent) {
        // Get the controller
        String controllerRef = abstractInputPropertyComponent.getControllerRef();

        // The controller is looked up as a kernel bean named by the controller ref.
        Controller controllerInstance = (Controller) this.kernel.getBean(controllerRef);

        // Preparing changedProperties container
        String name = abstractInputPropertyComponent.getName();
        Map<String, Object> changeProperty = new HashMap<String, Object>();
        // The event carries a single-entry map of property name to new value; the old value is not
        // sent.
        changeProperty.put(name, newValue);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Notify view property <%s> has changed", name));
        }
        // Any failure here, including a null controller, becomes an AbortProcessingException, and
        // the original exception is not attached.
        try {
            ControllerEvent controllerEvent = new ControllerEvent(controllerInstance, "view modified",
                    changeProperty);
            controllerInstance.processControllerEvent(controllerEvent);
        } catch (Exception e) {
            throw new AbortProcessingException("Can not notify controller about view modifications");
        }
    }

    /**
     * Compare value of an Object. (little different form {@link Object#equals(Object)} because : <br />
     * 1- dates are compared by their time
     * <br />2- a null old value is considered the same as a new value holding the hash code of {@link NullItem#NULL}
     * 
     * @param oldValue
     *            object value
     * @param newValue
     *            object value
     * 
     */
    protected boolean isSame(Object oldValue, Object newValue) {
        // un champ vide et une propriete nulle sont la meme valeur (l'EL ecrit "" pour null dans une propriete String)
        if ("".equals(oldValue) || "".equals(newValue)) {
            // An empty string matches only another empty string or null. ("", null) and (null, "")
            // count as the same; ("a", "") does not.
            return "".equals(oldValue) ? newValue == null || "".equals(newValue) : oldValue == null;
        }
        boolean isSame = false;
        if (oldValue == null) {
            // Could be an internal bean which return an Integer and containing the hash code of this NULL bean (cause that prevents from
            // setting a null
            // value, don't ask me why ...)
            if (newValue instanceof Integer) {
                // A null old value matches an Integer only when it equals NullItem.NULL's hash
                // code; any other Integer counts as a change.
                isSame = newValue.equals(NullItem.NULL.hashCode());
            } else {
                // Both null count as the same; a non-null new value against null counts as a
                // change.
                isSame = newValue != null ? newValue.equals(oldValue) : true;
            }
        } else {

            if (newValue != null) {
                // Case of date value compare by time
                if (oldValue instanceof Date) {
                    Date oldDate = (Date) oldValue;
                    Date newDate = (Date) newValue;

                    long oldTime = oldDate.getTime();
                    long newTime = newDate.getTime();
                    if (oldTime == newTime) {
                        isSame = true;
                    } else {
                        isSame = false;
                    }
                } else {
                    // Provide a specific call to oldValue origin class
                    isSame = oldValue.equals(newValue);
                }

            } else {
                // Provide a specific call to oldValue origin class
                isSame = oldValue.equals(newValue);
            }
        }

        return isSame;
    }
}

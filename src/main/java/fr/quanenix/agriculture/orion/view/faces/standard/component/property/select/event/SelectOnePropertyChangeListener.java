package fr.quanenix.agriculture.orion.view.faces.standard.component.property.select.event;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractInputPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.event.PropertyChangeListener;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.select.SelectOneComponent;

import java.util.HashMap;
import java.util.Map;

import javax.faces.event.AbortProcessingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener chargé de notifier le {@link Controller} qu'un composant {@link SelectOneComponent} a changé
 * de valeur.
 */
public class SelectOnePropertyChangeListener extends PropertyChangeListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(SelectOnePropertyChangeListener.class);

    /**
     * cet object est invoquer lorsqu'un evenement indiquand que la valeur d'un composant {@link SelectOneComponent} a changé (validation d'un
     * formulaire). Il notife le controller de la vue que ce changement a eu lieu.
     * <ul>
     * <li>Le nom de la propriété dont la veleur a changé sert de clé.
     * <li>la valeur de la propriété vaut l'objet sélectionné
     * </ul>
     */
    @Override
    protected void notifyView(final Object oldValue, final Object newValue, final AbstractInputPropertyComponent targetComponent) {

        // Only Integer values are treated as select keys. Any other value goes to the generic
        // property listener.
        if (newValue instanceof Integer) {
            // When the value is an Integer, targetComponent must be a SelectOneComponent, or the
            // cast fails.
            final SelectOneComponent selectOneComponent = (SelectOneComponent) targetComponent;
            final Controller controllerInstance = selectOneComponent.getControllerInstance();
            final String name = selectOneComponent.getName();
            final Integer encodedNewValue = (Integer) newValue;
            // The key is turned back into the selected object, so the controller receives the real
            // object and not its hashCode.
            final Object value = selectOneComponent.getRealObject(encodedNewValue);
            final Map<String, Object> changeProperty = new HashMap<String, Object>();
            changeProperty.put(name, value);
            // The event carries a single entry mapping the property name to the selected object.
            final ControllerEvent controllerEvent = new ControllerEvent(controllerInstance, "view modified", changeProperty);
            LOGGER.debug(new StringBuilder("Notify view property <").append(name).append("> has changed value is <").append(value).append(">").toString());
            try {
                controllerInstance.processControllerEvent(controllerEvent);
            } catch (final Exception e) {
                // Any controller failure becomes an AbortProcessingException, which stops further
                // processing of this event. Its message is built from two i18n entries around the
                // listener class name.
                throw new AbortProcessingException(new StringBuilder(String.valueOf(Messages.getMessage("view.faces.event.PropertyChangeListener.error"))).append(this.getClass().getName()).append(
                        Messages.getMessage("view.faces.event.PropertyChangeListener.notify")).toString());
            }
        } else {
            super.notifyView(oldValue, newValue, targetComponent);
        }
    }

}

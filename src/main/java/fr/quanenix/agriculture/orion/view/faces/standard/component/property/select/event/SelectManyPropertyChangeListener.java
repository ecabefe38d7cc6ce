package fr.quanenix.agriculture.orion.view.faces.standard.component.property.select.event;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractInputPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.event.PropertyChangeListener;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.select.SelectManyComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.event.AbortProcessingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener chargé de notifier le {@link Controller} qu'un composant {@link SelectManyComponent} a
 * changé de valeur.
 */
public class SelectManyPropertyChangeListener extends PropertyChangeListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(SelectManyPropertyChangeListener.class);

    public SelectManyPropertyChangeListener() {
        super();
    }

    /**
     * cet object est invoquer lorsqu'un evenement indiquand que la valeur d'un composant {@link SelectManyComponent} a changé (validation d'un formulaire).
     * Il notife le controller de la vue que ce changement a eu lieu.
     * <ul>
     * <li>Le nom de la propriété dont la veleur a changé sert de clé.
     * <li>la valeur de la propriété est la liste des objets sélectionnés
     * </ul>
     */
    @Override
    protected void notifyView(final Object oldValue, final Object newValue, final AbstractInputPropertyComponent targetComponent) {
        // A collection value holds Integer option codes. They are decoded in submitted order, and
        // the controller receives a map from the property name to the list of decoded objects. Any
        // non-collection value is handled by the superclass.
        if (newValue instanceof Collection<?>) {
            final SelectManyComponent selectManyComponent = (SelectManyComponent) targetComponent;
            final Controller controllerInstance = selectManyComponent.getControllerInstance();
            final String name = selectManyComponent.getName();
            final Collection<Integer> newValuesCol = (Collection<Integer>) newValue;
            final Iterator<Integer> newValuesIterator = newValuesCol.iterator();
            final Map<String, Object> changeProperty = new HashMap<String, Object>();
            final List<Object> newValues = new ArrayList<Object>();
            while (newValuesIterator.hasNext()) {
                final Integer encodedNewValue = newValuesIterator.next();
                final Object value = selectManyComponent.getRealObject(encodedNewValue);
                newValues.add(value);
            }
            changeProperty.put(name, newValues);
            final ControllerEvent controllerEvent = new ControllerEvent(controllerInstance, "view modified", changeProperty);
            LOGGER.debug(new StringBuilder("Notify view property <").append(name).append("> has changed value are <").append(newValues).append(">").toString());
            // Any controller failure becomes an AbortProcessingException, which JSF uses to stop
            // processing the current event.
            try {
                controllerInstance.processControllerEvent(controllerEvent);
            } catch (final Exception e) {
                throw new AbortProcessingException(new StringBuilder(String.valueOf(Messages.getMessage("view.faces.event.PropertyChangeListener.error"))).append(this.getClass().getName()).append(
                        Messages.getMessage("view.faces.event.PropertyChangeListener.notify")).toString());
            }
        } else {
            super.notifyView(oldValue, newValue, targetComponent);
        }
    }

    /**
     * L'ancienne valeur (les objets de la propriété) et la nouvelle (les codes des options cochées, hashCode de leurs
     * objets) sont comparées sur ces codes.
     */
    @Override
    protected boolean isSame(final Object oldValue, final Object newValue) {
        // The comparison is made on sets of codes, so order and duplicates are ignored. For
        // example, old objects with hashCodes 11 and 42 and new codes [42, 11] are the same. A
        // non-collection side yields an empty set, so null and an empty selection compare equal.
        if (oldValue instanceof Collection<?> || newValue instanceof Collection<?>) {
            return hashCodes(oldValue).equals(hashCodes(newValue));
        }
        return super.isSame(oldValue, newValue);
    }

    /**
     * An Integer element is already a code and is kept as is. Other elements contribute their
     * hashCode, and null elements are skipped.
     */
    private static Set<Integer> hashCodes(final Object value) {
        final Set<Integer> codes = new HashSet<Integer>();
        if (value instanceof Collection<?>) {
            for (final Object element : (Collection<?>) value) {
                if (element != null) {
                    codes.add(element instanceof Integer ? (Integer) element : Integer.valueOf(element.hashCode()));
                }
            }
        }
        return codes;
    }
}

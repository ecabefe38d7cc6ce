/*
 * Turns ajax value changes of completion inputs into controller events. On a partial request with
 * a non-null new value and a non-empty "params" parameter, it looks in params for
 * "<clientId>-evt=start". When found, it sends DO_START_COMPLETION with the typed value and jumps
 * to render response. Otherwise it looks for "<clientId>-evt=end,<n>" and sends DO_END_COMPLETION
 * with n parsed as an int. Exceptions thrown by the controller are logged rather than rethrown.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.complete;

import fr.quanenix.agriculture.orion.controller.complete.AbstractCompleteController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;

import java.util.Map;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ValueChangeEvent;
import javax.faces.event.ValueChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoValueChangeListener implements ValueChangeListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(AutoValueChangeListener.class);

    @SuppressWarnings("unchecked")
    @Override
    public void processValueChange(final ValueChangeEvent valueChangeEvent) throws AbortProcessingException {

        final Map requestParamMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();

        // Only partial (ajax) requests go further; a full submit is logged and ignored.
        if (requestParamMap.containsKey("javax.faces.partial.ajax")) {
            final Object newValue = valueChangeEvent.getNewValue();
            // A null new value ends processing without any event or log.
            if (newValue != null) {
                LOGGER.debug(String.format("New value is %s", newValue));

                final UIInput uiInput = (UIInput) valueChangeEvent.getComponent();
                // The event's component is the wrapped input, whose parent must be an
                // AbstractAutoCompleteComponent or this cast fails.
                final AbstractAutoCompleteComponent autoCompleteComponent = (AbstractAutoCompleteComponent) uiInput
                        .getParent();

                // For client id "form:city" the marker prefix is "form:city-evt".
                final String eventClientId = autoCompleteComponent.getClientId() + "-evt";

                final String eventValue = (String) requestParamMap.get("params");
                if (eventValue != null && !"".equals(eventValue)) {

                    final AbstractCompleteController abstractCompleteController = (AbstractCompleteController) autoCompleteComponent
                            .getControllerInstance();
                    ControllerEvent controllerEvent = null;

                    final String expectedStartParamValue = eventClientId + "=start";
                    final String expectedEndParamValue = eventClientId + "=end";

                    // The check is a substring test, so params may carry other text around the
                    // marker.
                    if (eventValue.contains(expectedStartParamValue)) {
                        controllerEvent = new ControllerEvent(abstractCompleteController,
                                "DO_START_COMPLETION", newValue);
                        // la saisie en cours ne sert qu'a chercher les propositions : le modele n'est pas mis a jour
                        FacesContext.getCurrentInstance().renderResponse();
                    } else if (eventValue.contains(expectedEndParamValue)) {

                        // Worked example: params "form:city-evt=end,42" finds "=end," at index 13,
                        // so the tail read from index 18 is "42". The search takes the first
                        // "=end," anywhere in params, and with no comma after "end" no event is
                        // built.
                        int hashCodeIndex = eventValue.indexOf("=end,");
                        if (hashCodeIndex != -1) {
                            String hashCodeValue = eventValue.substring(hashCodeIndex + "=end,".length());

                            if (hashCodeValue != null) {
                                // The tail must parse as an int; otherwise NumberFormatException
                                // is thrown here, outside the try below.
                                controllerEvent = new ControllerEvent(abstractCompleteController,
                                        "DO_END_COMPLETION", Integer.parseInt(hashCodeValue));
                            } else {
                                LOGGER.debug("Cannot end completion, hash code index not found");
                            }
                        }
                    }

                    try {
                        // When neither marker matched, controllerEvent is still null and is passed
                        // as is.
                        abstractCompleteController.processControllerEvent(controllerEvent);
                    } catch (Exception ex) {
                        LOGGER.error(ex.getMessage(), ex);
                    }
                } else {
                    LOGGER.debug("Nothing to do, params parameter is empty");
                }

            }
        } else {
            LOGGER.debug("Do nothing, no ajax request");
        }
    }
}

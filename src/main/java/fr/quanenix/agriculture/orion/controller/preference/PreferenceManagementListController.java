package fr.quanenix.agriculture.orion.controller.preference;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.model.PreferenceableFormModel;
import fr.quanenix.agriculture.orion.navigation.Transition;
import fr.quanenix.agriculture.orion.preference.PreferenceableService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;

/**
 * This controller is intended to the list of preferences management ; ie there is no run time processing, the purpose
 * is about definition and modification of the preferences.
 */
public class PreferenceManagementListController extends ListController {

    /** The spring service intended to do some operations about the preferences.
     */
    private PreferenceableService preferenceService;

    /**
     * Defines the ctrl id of the preferenceable in activator stated used to display this list (form query or form).
     */
    private String preferenceControllerId;

    /**
     * Load the current user's management preferences for the controller id taken from the selection of the last
     * transition. Returns an empty collection when no controller id is found.
     *
     * {@inheritDoc}
     *
     * @see fr.quanenix.agriculture.orion.controller.list.ListController#loadEntities(java.util.Stack)
     * @see PreferenceableService#getCurrentUserManagementPreferencesForControllerId(java.lang.String)
     */
    @Override
    @Transactional
    protected Collection loadEntities(Stack stack) throws Exception {
        // Starting from an empty list means this method does not return null when no controller id
        // is found.
        Collection result = new ArrayList();
        // The id is replaced on every load, so a value given through the setter only lasts until
        // the next load. The event handlers below use whatever id the latest load found, which may
        // be null.
        preferenceControllerId = getControllerIdFromLastTransistion();
        if (preferenceControllerId != null) {
            result = preferenceService.getCurrentUserManagementPreferencesForControllerId(preferenceControllerId);
        }
        return result;
    }

    /**
     * Processes the event, then sets or deletes the targeted preference as the current user's default preference for
     * the preference controller id.
     *
     * @param controllerEvent
     *            the event to process
     * @throws Exception
     *             exception on processing
     */
    @Override
    @Transactional
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        // get the memorized execution parameters
        Object obj = controllerEvent.getTarget();
        Object controllerEventType = controllerEvent.getType();
        // let process the event
        super.processControllerEvent(controllerEvent);
        // Both default-preference operations act on the target object and on the id stored by the
        // last load, not on an id carried by the event.
        if (controllerEventType == "SET_DEFAULT_PREFERENCE") {
            // definition de la preference comme preference par defaut
            preferenceService.setCurrentUserDefaultPreferenceForControllerId(preferenceControllerId, obj);
        } else if (controllerEventType == "DELETE_DEFAULT_PREFERENCE") {
            // suppression de cette preference par defaut
            preferenceService.deleteCurrentUserDefaultPreferenceForControllerId(preferenceControllerId, obj);
        }

    }

    /**
     * Returns the controller id from transition
     *
     * @return the String controller id
     */
    protected String getControllerIdFromLastTransistion() {
        // This expects the navigation context to hold a last transition with a non-null selection.
        Transition transition = getNavigationContext().getTransitionStack().getLastTransition();
        Collection selections = transition.getSelection();
        String controllerId = null;
        // Only the first selected element is considered. When the selection is empty, or its first
        // element is not a PreferenceableFormModel, this returns null.
        if (!selections.isEmpty()) {
            Object object = selections.iterator().next();
            if (object instanceof PreferenceableFormModel) {
                controllerId = ((PreferenceableFormModel) object).getPreferenceObject().getObjectId();
            }
        }
        return controllerId;
    }

    /**
     * @return Returns the preferenceService.
     */
    public PreferenceableService getPreferenceService() {
        return preferenceService;
    }

    /**
     * @param preferenceService
     *            preferenceService to set.
     */
    public void setPreferenceService(PreferenceableService preferenceService) {
        this.preferenceService = preferenceService;
    }

    /**
     * @return Returns the preferenceControllerId.
     */
    public String getPreferenceControllerId() {
        return preferenceControllerId;
    }

    /**
     * @param preferenceControllerId
     *            the preferenceControllerId to set.
     */
    public void setPreferenceControllerId(final String preferenceControllerId) {
        this.preferenceControllerId = preferenceControllerId;
    }
}

package fr.quanenix.agriculture.orion.controller.preference;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.controller.AbstractQueryFormController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.preference.PreferenceableService;

import java.util.Collection;
import java.util.Stack;

/**
 * This is a generic class to manage the display of a list of preferences in a queryForm.
 * As the controllerId is used to store the links between a preference and a queryForm, all methods will be centered on
 * this controller entity.
 */
public class PreferenceListController extends ListController {

    /**
     * The spring service intended to do some operations about the preferences.
     */
    private PreferenceableService preferenceService;
    /**
     * The controllerId of the parent list. It identifies the preferences associated to the queryForm.
     */
    private String                controllerId;


    /**
     * Processes the event, then adds the saved query preference to the list when the event comes from the container
     * query form and the preference is not listed yet.
     *
     * @param controllerEvent
     *            the event to process
     * @throws Exception
     *             exception on processing
     */
    @Override
    @Transactional
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        //get the memorized execution parameters
        Controller sourceController = controllerEvent.getSourceController();
        // The target and type are read before the superclass handles the event, so the checks
        // below use the values the event carried when it arrived.
        Object obj = controllerEvent.getTarget();
        Object controllerEventType = controllerEvent.getType();
        //let process the event
        super.processControllerEvent(controllerEvent);
        if (controllerEventType == " query preference saved") {
            // The preference is added only when it was saved by this list's own container query
            // form and matches the listed business class. The target must not be null here, since
            // its class is read.
            if (getContainer() == sourceController && sourceController instanceof AbstractQueryFormController
                    && getBusinessClass().isAssignableFrom(obj.getClass())) {
                // This skips a preference that is already listed (by equals), so saving the same
                // preference again does not create a duplicate row.
                if (!this.listModel.getObjects().contains(obj)) {
                    this.listModel.addObject(obj);
                }
            }
        }
    }

    /**
     *
     * Load preferences linked to the queryForm which is intended to construct the list. When no controllerId is set,
     * it is taken from the container query form.
     * {@inheritDoc}
     *
     * @see fr.quanenix.agriculture.orion.controller.list.ListController#loadEntities(java.util.Stack)
     * @see PreferenceableService#getCurrentUserPreferencesForControllerId(java.lang.String)
     */
    @Override
    @Transactional
    protected Collection loadEntities(Stack stack) throws Exception {
        // The id is taken from the container once and then kept. Later loads reuse it even if the
        // container changes. A container that is not an AbstractQueryFormController makes this
        // cast fail.
        if (controllerId == null) {
            AbstractQueryFormController ctrl = (AbstractQueryFormController) this.getContainer();
            controllerId = ctrl.getControllerId();
        }
        // The service result is returned as is.
        Collection result = preferenceService.getCurrentUserPreferencesForControllerId(controllerId);
        return result;
    }

    /**
     * @return the preferenceService.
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
     * @return Returns the controllerId.
     */
    public String getControllerId() {
        return controllerId;
    }

    /**
     * @param controllerId
     *            the controllerId to set.
     */
    public void setControllerId(String controllerId) {
        this.controllerId = controllerId;
    }
}

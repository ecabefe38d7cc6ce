package fr.quanenix.agriculture.orion.controller.preference.query;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.model.QueryFormModel;
import fr.quanenix.agriculture.orion.navigation.Transition;
import fr.quanenix.agriculture.orion.preference.QueryPreference;
import fr.quanenix.agriculture.orion.preference.query.QueryPreferenceService;

import java.util.Collection;
import java.util.Stack;

/**
 * This controller is intended to the list of preferences management ; ie there is no run time processing, the purpose
 * is about definition and modification of the preferences.
 */
public class QueryPreferenceManagementListController extends ListController {

    /** The spring service intended to do some operations about the query preferences.
     */
    private QueryPreferenceService queryPreferenceService;

    /** Defines the ctrl id of the queryForm used to display this list.
     */
    private String                 queryFormPreferenceId;

    /**
     * Load query preferences linked to the {@link #queryFormPreferenceId}, taken from the selection of the last
     * transition, which is intended to construct the list. Returns null when no id is found.
     * {@inheritDoc}
     *
     * @see fr.quanenix.agriculture.orion.controller.list.ListController#loadEntities(java.util.Stack)
     * @see QueryPreferenceService#getQueryPreferencesForManagement(String)
     * @return Collection<QueryPreference>
     */
    @Override
    @Transactional
    protected Collection loadEntities(Stack stack) throws Exception {
        // Unlike the generic management list, this starts from null. A missing query form
        // preference id therefore makes the method return null rather than an empty collection.
        Collection result = null;
        // The id is replaced on every load, so a value given through the setter only lasts until
        // the next load.
        queryFormPreferenceId = getQueryFormPreferenceIdFromLastTransistion();
        if (queryFormPreferenceId != null) {
            result = queryPreferenceService.getQueryPreferencesForManagement(queryFormPreferenceId);
        }
        return result;

    }

    /**
     * Processes the event, then sets or deletes the targeted query preference as the current user's default query
     * preference.
     * {@inheritDoc}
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
        Object obj = controllerEvent.getTarget();
        Object controllerEventType = controllerEvent.getType();
        //let process the event
        super.processControllerEvent(controllerEvent);
        // The target must be a QueryPreference, otherwise the cast fails. The id passed to the
        // service is the preference's own object id, not the query form preference id found by the
        // last load.
        if (controllerEventType == "SET_DEFAULT_PREFERENCE") {
            //definition de la preference comme preference par defaut
            queryPreferenceService.setCurrentUserDefaultQueryPreference( (QueryPreference) obj, ( (QueryPreference) obj).getObjectId());
        } else if (controllerEventType == "DELETE_DEFAULT_PREFERENCE") {
            //suppression de cette preference par defaut
            queryPreferenceService.deleteCurrentUserDefaultPreference( (QueryPreference) obj, ( (QueryPreference) obj).getObjectId());
        }
    }

    /**
     * Returns the query form preference id from transition.
     *
     * @return the query form preference id
     */
    protected String getQueryFormPreferenceIdFromLastTransistion() {
        // This expects the navigation context to hold a last transition with a non-null selection.
        Transition transition = getNavigationContext().getTransitionStack().getLastTransition();
        Collection selections = transition.getSelection();
        String queryFormPreferId = null;
        // Only the first selected element is read. An empty selection, or a first element that is
        // not a QueryFormModel, leaves the id null.
        if (!selections.isEmpty()) {
            Object object = selections.iterator().next();
            if (object instanceof QueryFormModel) {
                // The id comes from the query preference model object of the selected form, so
                // that object must not be null.
                queryFormPreferId = ((QueryFormModel) object).getQueryPreferenceModelObject().getQueryFormPreferenceId();
            }
        }
        return queryFormPreferId;
    }

    /**
     * @return Returns the queryPreferenceService.
     */
    public QueryPreferenceService getQueryPreferenceService() {
        return queryPreferenceService;
    }

    /**
     * @param queryPreferenceService
     *            queryPreferenceService to set.
     */
    public void setQueryPreferenceService(final QueryPreferenceService queryPreferenceService) {
        this.queryPreferenceService = queryPreferenceService;
    }

    /**
     * @return Returns the queryFormPreferenceId.
     */
    public String getQueryFormPreferenceId() {
        return queryFormPreferenceId;
    }

    /**
     * @param queryFormPreferenceId
     *            the queryFormPreferenceId to set.
     */
    public void setQueryFormPreferenceId(final String queryFormPreferenceId) {
        this.queryFormPreferenceId = queryFormPreferenceId;
    }


}

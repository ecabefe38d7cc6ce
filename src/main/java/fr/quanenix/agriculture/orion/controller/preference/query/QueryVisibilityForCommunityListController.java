/*
 * Shows the visibility entries that the query preference service returns for the query preference
 * selected in the previous view, and saves the user's row selection back as that preference's
 * community visibility. Each step finds the preference again through getCurrentObject, which takes
 * the first item of the last navigation transition's selection. loadEntities fetches the entries,
 * initialize preselects the rows marked visible, and save sends the selected rows to the service
 * and then selects the view's rows again. The service must be injected through its setter before
 * the list loads or saves.
 */
package fr.quanenix.agriculture.orion.controller.preference.query;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.Transition;
import fr.quanenix.agriculture.orion.preference.QueryPreference;
import fr.quanenix.agriculture.orion.preference.query.QueryPreferenceService;
import fr.quanenix.agriculture.orion.preference.query.QueryPreferenceVisibilityForCommunity;
import fr.quanenix.agriculture.orion.view.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class QueryVisibilityForCommunityListController extends ListController {

    /**
     * Injected through setQueryPreferenceService and used by both loadEntities and save; it stays
     * null until that setter is called.
     */
    private QueryPreferenceService queryPreferenceService;

    
    @Override
    @Transactional
    protected Collection loadEntities( Stack criteria ) throws Exception {
        // Stays null when nothing is selected upstream or when the first selected item is not a
        // QueryPreference.
        Collection result = null;
        Object obj = getCurrentObject();
        if( obj instanceof QueryPreference ) {
            // Get Community Visibility for Query Preferences
            QueryPreference rp = (QueryPreference)obj;
            result = queryPreferenceService.getCurrentUserCommunitiesVisibilityForQueryPreference(rp);
        }
       
        return result;
    }
    
    /**
     * Retrieve current query preference name
     */
    public String getQueryPreferenceName() {
        String result = null;
        // The cast fails with ClassCastException if the first selected item is some other type;
        // when there is no selection, both the object and the returned name are null.
        QueryPreference rp = (QueryPreference)getCurrentObject();
        if( rp != null )
            result = rp.getName();
        return result;
    }
    
    /**
     * Returns null when there is no navigation context, no last transition, or an empty selection;
     * otherwise it returns the first element in the selection collection's iteration order.
     */
    private Object getCurrentObject() {
        Object result = null;
        NavigationContext nc = this.getNavigationContext();
        // Get target object 
        // Last transition selection contains the context
        if( nc != null ) {
            // Here we will face to items selected on previous views
            Transition lt = nc.getTransitionStack().getLastTransition();
            if( lt != null ) {
                java.util.Collection selection = lt.getSelection();
                if( selection != null && !selection.isEmpty() ) {
                    // Take first item
                    Object obj = selection.iterator().next();
                    result = obj;
                }
            }
        }
        return result;
    }
    
    @Override
    @Transactional
    protected void save() throws Exception {
        QueryPreference rp = (QueryPreference) getCurrentObject();
        // The selection is copied into a new list before it is passed to the service.
        List allObjects = new ArrayList();
        allObjects.addAll(getSelection());
        // After persisting, the view's currently selected rows are forced again so the list keeps
        // showing the same selection.
        queryPreferenceService.saveCommunitiesIntoQueryPreference(rp, allObjects);       
        // (Re) force selection
        forceSelection(Arrays.asList(((ListView)getView()).getSelectedRows()));
        
    }
    
    @Override
    @Transactional
    protected void initialize() throws Exception {
        // First do list processing
        super.initialize();
        // Init selection according to object properties
        // Selected = communities for which the query preference is visible
        Collection objects = getListModel().getObjects();
        // Indexes follow the list model's iteration order; for example, entries [visible, hidden,
        // visible] collect positions [0, 2].
        Iterator iterator = objects.iterator();
        List selectedPos = new ArrayList();
        for(int i = 0; iterator.hasNext(); i++) {
            Object object = iterator.next();
            // Every model object must be a QueryPreferenceVisibilityForCommunity, otherwise this
            // cast throws.
            QueryPreferenceVisibilityForCommunity visibility = (QueryPreferenceVisibilityForCommunity) object;
        	if( visibility.isVisible() ) {
                // Keep position
                selectedPos.add(Integer.valueOf(i));
            }
        }
       
        // When no entry is visible, forceSelection is not called at all.
        if( !selectedPos.isEmpty() )
            forceSelection(selectedPos);
        
    }

    /**
     * @return the queryPreferenceService
     */
    public QueryPreferenceService getQueryPreferenceService() {
        return queryPreferenceService;
    }

    /**
     * @param queryPreferenceService the queryPreferenceService to set
     */
    public void setQueryPreferenceService(QueryPreferenceService queryPreferenceService) {
        this.queryPreferenceService = queryPreferenceService;
    }

}

package fr.quanenix.agriculture.orion.controller.preference.query;

import fr.quanenix.agriculture.orion.controller.preference.PreferenceListController;

/**
 * This controller manages the list of query preferences. A query preference is constructed on the list of the entity.
 * Children of each query preference are values of the query (criterias of the search), these root elements are the only
 * ones displayed in the tree.
 */
public class QueryPreferenceListController extends PreferenceListController {

    // pas d'override autre p'lus simple dans ce cas

}

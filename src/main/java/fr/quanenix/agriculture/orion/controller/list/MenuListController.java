package fr.quanenix.agriculture.orion.controller.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Ce <code>Controller</code> permet de mémoriser les éléments sélectionnés
 * dans un menu et donc son état.
 */
public class MenuListController extends ListController {

    protected List selectionPath = new ArrayList();


    public List getSelectionPath() {
        return selectionPath;
    }

    /**
     * The list is stored as given; null is accepted and later returned by getSelectionPath().
     */
    public void setSelectionPath(List menuPath) {
        this.selectionPath = menuPath;
    }

    public Collection getObjects() {
        return getListModel().getObjects();
    }

}

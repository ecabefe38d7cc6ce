package fr.quanenix.agriculture.orion.controller.list;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Model;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.model.ListModel;

import java.util.Collection;

/**
 * Liste les éléments liés à l'objet parent du controller conteneur.
 */
public abstract class ChildListController extends ListController {

    /**
     * Le listModel est alimenté par getListModel() : rien à faire ici.
     *
     * @throws Exception
     */
    @Override
    @Transactional
    protected void populateModel() throws Exception {
    }

    @Override
    public ListModel getListModel() {
        // The objects are reloaded from getElements() on every call, so the list follows the
        // current parent object.
        listModel.setObjects(getElements());
        return super.getListModel();
    }

    /**
     * Returns the child objects to list for the current parent.
     */
    protected abstract Collection getElements();

    /**
     * @return L'obejt actuellement traité.
     */
    protected Object getParentObject() {
        BusinessController businessController = (BusinessController) getContainer();

        // On verifie la selection du menu.
        Collection selection = businessController.getSelection();
        // A non-empty selection in the container wins, and only its first element is used.
        if (selection != null && !selection.isEmpty()) {
            return selection.iterator().next();
        }

        // Il n'y a pas de selection : on se base sur le premier objet du
        // modèle
        Model model = businessController.getModel();
        if (model.isEmpty()) {
            return null;
        }

        // Only a list container can supply a first object; any other non-empty model gives null.
        if (ListController.class.isAssignableFrom(businessController.getClass())) {
            ListModel listModel = (ListModel) model;
            if (!listModel.isEmpty()) {
                return listModel.getObjectAt(0);
            }
        }

        return null;
    }


}

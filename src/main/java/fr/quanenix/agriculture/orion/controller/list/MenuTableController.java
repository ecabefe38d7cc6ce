/*
 * Supplies a list's objects from its container controller. A MenuTableController container gives
 * the collection held in the parent property of its first selected object, a MenuListController
 * container gives its own list model objects, and any other container gives an empty list.
 */
package fr.quanenix.agriculture.orion.controller.list;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.model.ListModel;

import java.util.Collection;
import java.util.Collections;

/**
 * Ce Controlleur permet d'afficher une liste d'objets à partir d'un objet
 * parent.
 */
public class MenuTableController extends ListController {

    /**
     * Property read on the container's selected object; it must be set whenever the container is a
     * MenuTableController with a selection, or findObjects throws.
     */
    protected String parentProperty = null;

    @Transactional
    protected Collection findObjects() {

        Controller containerController = getContainer();
        Collection objects = null;

        if (containerController instanceof MenuTableController) {
            Collection selection = containerController.getSelection();

            if (selection != null && !selection.isEmpty()) {
                // Only the first object returned by the selection's iterator is used.
                Object container = selection.iterator().next();

                if (parentProperty == null) {
                    throw new NullPointerException(
                            Messages.getMessage(
                                    "controller.list.MenuTableController.nullParentPrerty"));
                }

                // The cast is inside the try, so a property value that is not a Collection falls
                // back to the empty list like any read failure.
                try {
                    objects = (Collection) BeanHelper.getPropertyValue(
                            container, parentProperty);

                } catch (Exception e) {
                    objects = Collections.EMPTY_LIST;
                }

            } else {
                objects = Collections.EMPTY_LIST;
            }

        } else if (containerController instanceof MenuListController) {
            MenuListController menuListController =
                    (MenuListController) containerController;
            objects = menuListController.getListModel().getObjects();

        } else {
            objects = Collections.EMPTY_LIST;
        }
        return objects;
    }


    @Override
    public ListModel getListModel() {
        // Recomputed on each call, so the list follows the container's current selection.
        listModel.setObjects(findObjects());
        return super.getListModel();

    }

    public String getParentProperty() {
        return parentProperty;
    }

    public void setParentProperty(String parentProperty) {
        this.parentProperty = parentProperty;
    }

}

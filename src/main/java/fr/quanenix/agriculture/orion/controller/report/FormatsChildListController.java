package fr.quanenix.agriculture.orion.controller.report;

import fr.quanenix.agriculture.o2.io.FormatsHolder;
import fr.quanenix.agriculture.orion.controller.list.ChildListController;

import java.util.Collection;
import java.util.Collections;

/**
 * This controller concerns the list of FormatsHolder's formats.
 * @see FormatsHolder
 */
public class FormatsChildListController extends ChildListController {
    /**
     * Gets the elements of this list.
     * @see fr.quanenix.agriculture.orion.controller.list.ChildListController#getElements()
     */
    protected Collection getElements() {
        Object parentObject = getParentObject();
        // A parent that is not a FormatsHolder, or a null parent, yields the shared empty list
        // rather than null.
        Collection result = Collections.EMPTY_LIST;
        if (parentObject instanceof FormatsHolder) {
            result = ((FormatsHolder) parentObject).getFormats();
        }
        return result;
    }
}

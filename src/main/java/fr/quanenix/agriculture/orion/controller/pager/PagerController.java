package fr.quanenix.agriculture.orion.controller.pager;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.Model;
import fr.quanenix.agriculture.orion.View;
import fr.quanenix.agriculture.orion.controller.BaseController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.model.ListModel;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.ScrollableView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contrôleur du pagineur d'une liste (bean "&lt;liste&gt;PagerCtrl", fils et écouteur de la liste).
 * <p>
 * Il fait défiler la vue de son conteneur ({@link #getScrolledView()}) et tient dans son modèle la liste des pages de
 * cette vue : les numéros de page 1 à n, la ligne i du modèle étant la page d'indice i de la vue (la ligne choisie par
 * l'utilisateur donne la page à afficher). Le modèle est recalculé quand la liste change ("initialized", "do refresh",
 * "queried", "filtered", "object deleted", "view modified" de la liste), quand le nombre de lignes par page change
 * ("ROWS_PER_PAGE_UPDATED", retour à la première page) et sur "goto page".
 */
public class PagerController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(PagerController.class);

    /** Pages de la vue défilée (numéros à partir de 1). */
    protected ListModel listModel = new ListController.DefaultListModel();

    /**
     * @return la vue défilée : celle du contrôleur conteneur, null si elle ne défile pas.
     */
    public ScrollableView getScrolledView() {
        Controller container = getContainer();
        if (container == null) {
            return null;
        }
        View view = container.getView();
        return view instanceof ScrollableView ? (ScrollableView) view : null;
    }

    /**
     * @return le modèle des pages, jamais null.
     */
    public ListModel getListModel() {
        // Recreated lazily because setModel and setListModel both accept null.
        if (listModel == null) {
            listModel = new ListController.DefaultListModel();
        }
        return listModel;
    }

    public void setListModel(ListModel listModel) {
        this.listModel = listModel;
    }

    @Override
    public Model getModel() {
        return getListModel();
    }

    @Override
    public void setModel(Model model) {
        // Null is accepted; getListModel then creates a new empty model.
        if (model != null && !(model instanceof ListModel)) {
            throw new IllegalArgumentException("Le modèle d'un pagineur doit être un " + ListModel.class.getName());
        }
        this.listModel = (ListModel) model;
    }

    /**
     * @return l'expression de liaison du modèle dans la vue : {@code #{<nom>.listModel}}.
     */
    @Override
    public BindingExpressionBuffer getModelBindingExpression() {
        // Built once and cached, so the name read here is the one in effect at the first call.
        if (bindingExpressionBuffer == null) {
            bindingExpressionBuffer = new BindingExpressionBuffer();
            bindingExpressionBuffer.addElement(getName());
            bindingExpressionBuffer.addElement("listModel");
        }
        return bindingExpressionBuffer;
    }

    /**
     * @return l'indice (à partir de 0) de la page affichée, 0 sans vue défilée.
     */
    public int getPageIndex() {
        ScrollableView scrolledView = getScrolledView();
        return scrolledView == null ? 0 : scrolledView.getPageIndex();
    }

    /**
     * @return le nombre de pages de la vue défilée, 0 sans vue défilée.
     */
    public int getPageCount() {
        ScrollableView scrolledView = getScrolledView();
        return scrolledView == null ? 0 : scrolledView.getPageCount();
    }

    @Override
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        super.processControllerEvent(controllerEvent);
        if (controllerEvent == null || controllerEvent.getType() == null) {
            return;
        }
        String type = controllerEvent.getType();
        Controller source = controllerEvent.getSourceController();

        // Handled whatever the source, unlike the list events below, which count only when the
        // container sent them.
        if ("ROWS_PER_PAGE_UPDATED".equals(type)) {
            // la taille des pages a changé : retour à la première page
            ScrollableView scrolledView = getScrolledView();
            if (scrolledView != null) {
                // The old page index may be out of range for the new page size, so the view goes
                // back to the first page.
                scrolledView.firstPage();
            }
            populateModel();
        } else if (isContainer(source) && (Events.INITIALIZED.equals(type) || Events.DO_REFRESH.equals(type)
                || Events.QUERIED.equals(type) || Events.FILTERED.equals(type)
                || Events.OBJECT_DELETED.equals(type) || Events.VIEW_MODIFIED.equals(type))) {
            populateModel();
        }
    }

    /**
     * "goto page" : la page de la vue a changé, le modèle des pages est recalculé (la page demandée reste dans les
     * bornes).
     */
    @Override
    protected void gotoPage(Object target) throws Exception {
        ScrollableView scrolledView = getScrolledView();
        if (scrolledView != null) {
            int pageCount = scrolledView.getPageCount();
            // An index past the end goes to the last page and a negative one to the first; with
            // zero pages only the negative case is corrected.
            if (pageCount > 0 && scrolledView.getPageIndex() >= pageCount) {
                scrolledView.lastPage();
            } else if (scrolledView.getPageIndex() < 0) {
                scrolledView.firstPage();
            }
        }
        populateModel();
    }

    /**
     * Le modèle reçoit les numéros des pages de la vue défilée (1 à n) ; la page affichée est ramenée dans les bornes.
     */
    @Override
    protected void populateModel() throws Exception {
        List pages = new ArrayList();
        ScrollableView scrolledView = getScrolledView();
        if (scrolledView != null) {
            int pageCount = scrolledView.getPageCount();
            // For example 3 pages give the model [1, 2, 3]; row i holds page number i + 1.
            for (int i = 1; i <= pageCount; i++) {
                pages.add(Integer.valueOf(i));
            }
            // The index is zero-based, so an index equal to the count is already out of range:
            // with 2 pages left and index 4, the view moves to the last page.
            if (pageCount > 0 && scrolledView.getPageIndex() >= pageCount) {
                scrolledView.lastPage();
            }
        }
        getListModel().setObjects(pages);
        LOGGER.trace("Pagineur {} : {} page(s)", getName(), pages.size());
    }
}

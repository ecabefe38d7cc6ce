package fr.quanenix.agriculture.orion.controller;

import fr.quanenix.agriculture.orion.View;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.NavigationFlowManager;
import fr.quanenix.agriculture.orion.view.LabelProvider;
import fr.quanenix.agriculture.orion.view.PageView;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contrôleur d'une page : racine de l'arbre des contrôleurs de la page, il en tient la {@link PageView} (libellés,
 * chemin de la page).
 * <p>
 * Initialisé, il devient le contrôleur de page courant de son contexte de navigation ; une fois la page rendue
 * ("UPDATE_LAST_TRANSITION"), il donne à la dernière transition l'étape de la page (libellés pour l'historique).
 * Les composants de page enregistrent un bean de ce type par page (nom tiré de l'identifiant de la vue).
 */
public class PageController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(PageController.class);

    /**
     * @return la vue de page, null si la vue n'en est pas une.
     */
    public PageView getPageView() {
        View view = getView();
        return view instanceof PageView ? (PageView) view : null;
    }

    /**
     * Le contexte de navigation d'une page est celui dont elle est la page courante : le contexte courant de la
     * session s'il l'affiche, sinon celui des autres contextes (fenêtre ouvrante d'un pop-up) qui l'affiche ; à
     * défaut le contexte courant.
     */
    @Override
    public NavigationContext getNavigationContext() {
        ApplicationSession session = getApplicationSession();
        if (session == null) {
            return null;
        }
        NavigationContext current = session.getCurrentNavigationContext();
        // Identity comparison: the context must hold this very controller instance, not an equal
        // one.
        if (current != null && current.getCurrentPageController() == this) {
            return current;
        }
        NavigationFlowManager navigationFlowManager = session.getNavigationFlowManager();
        if (navigationFlowManager != null) {
            Map navigationContexts = navigationFlowManager.getNavigationContexts();
            if (navigationContexts != null) {
                // The loop runs over a copy of the values, so it never uses the map's own iterator
                // while the map may change. The first matching context wins.
                for (Object candidate : new ArrayList(navigationContexts.values())) {
                    if (candidate instanceof NavigationContext
                            && ((NavigationContext) candidate).getCurrentPageController() == this) {
                        return (NavigationContext) candidate;
                    }
                }
            }
        }
        // The fallback may be a context whose current page is another page, or null when the
        // session has none.
        return current;
    }

    /**
     * "do initialize" : la page devient la page courante du contexte de navigation courant, puis sa vue est
     * initialisée.
     */
    @Override
    protected void initialize() throws Exception {
        // The page is made current before super.initialize runs.
        becomeCurrentPage();
        super.initialize();
    }

    /**
     * "UPDATE_LAST_TRANSITION" : la page rendue est la page courante de son contexte ; la dernière transition reçoit
     * son étape.
     */
    @Override
    protected void updateLastTransition() throws Exception {
        // The page is made current again before the last transition is updated, so the step taken
        // from it is this page's.
        becomeCurrentPage();
        super.updateLastTransition();
    }

    /**
     * Déclare cette page comme page courante du contexte de navigation courant de la session.
     */
    protected void becomeCurrentPage() {
        ApplicationSession session = getApplicationSession();
        // Without a session or a current context, nothing is declared and nothing is logged.
        NavigationContext current = session == null ? null : session.getCurrentNavigationContext();
        if (current != null) {
            // Only a change of page is logged, but the setter is called every time.
            if (current.getCurrentPageController() != this) {
                LOGGER.debug("Page courante du contexte {} : {}", current.getName(), getName());
            }
            current.setCurrentPageController(this);
        }
    }

    /**
     * @return le libellé de la page : celui de son fournisseur de libellés s'il y en a un, sinon celui de la vue.
     */
    @Override
    protected String getStepLabel() {
        PageView pageView = getPageView();
        if (pageView == null) {
            return super.getStepLabel();
        }
        LabelProvider labelProvider = pageView.getLabelProvider();
        // The provider's label is used only when it is non-null. Otherwise the view's label is
        // used, which may itself be null.
        if (labelProvider != null && labelProvider.getLabel() != null) {
            return labelProvider.getLabel();
        }
        return pageView.getLabel();
    }

    /**
     * @return le libellé court de la page : celui de son fournisseur de libellés, sinon celui de la vue, à défaut le
     *         libellé.
     */
    @Override
    protected String getStepShortLabel() {
        PageView pageView = getPageView();
        if (pageView == null) {
            return super.getStepShortLabel();
        }
        LabelProvider labelProvider = pageView.getLabelProvider();
        if (labelProvider != null && labelProvider.getShortLabel() != null) {
            return labelProvider.getShortLabel();
        }
        if (pageView.getShortLabel() != null) {
            return pageView.getShortLabel();
        }
        // With neither short label set, the full step label is used. The short label is then null
        // only if that is null too.
        return getStepLabel();
    }

    /**
     * @return le chemin de la page affichée, null s'il n'est pas connu.
     */
    public String getPagePath() {
        PageView pageView = getPageView();
        return pageView == null ? null : pageView.getPagePath();
    }
}

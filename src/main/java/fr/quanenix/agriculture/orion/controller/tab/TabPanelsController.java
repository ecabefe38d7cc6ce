package fr.quanenix.agriculture.orion.controller.tab;

import fr.quanenix.agriculture.orion.View;
import fr.quanenix.agriculture.orion.controller.BaseController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.view.TabPanelsView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contrôleur d'un système d'onglets (bean "&lt;conteneur&gt;TabPanelsCtrl", fils du contrôleur de la fiche) : il
 * sélectionne le panneau affiché dans sa {@link TabPanelsView}.
 * <p>
 * Il traite "select panel" (cible : l'identifiant du panneau, ou une action qui le porte). Tant que les panneaux ne
 * sont pas liés à la vue, le panneau demandé est retenu comme dernier panneau sélectionné et la vue l'affichera à son
 * initialisation.
 */
public class TabPanelsController extends BaseController {

    /**
     * Logs only at debug level, because an unresolved or unusable target is not treated as an
     * error.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TabPanelsController.class);

    /**
     * @return la vue des onglets, null si la vue n'en est pas une.
     */
    public TabPanelsView getTabPanelsView() {
        // Any other kind of view yields null, and every method here then does nothing or returns
        // null.
        View view = getView();
        return view instanceof TabPanelsView ? (TabPanelsView) view : null;
    }

    /**
     * Sélectionne un panneau : affiché tout de suite si la vue le permet, sinon retenu comme dernier panneau
     * sélectionné.
     *
     * @param panelId
     *            l'identifiant du panneau
     */
    public void selectPanel(String panelId) {
        TabPanelsView tabPanelsView = getTabPanelsView();
        // A null id, or a view that is not a tab view, is dropped without being remembered, so
        // nothing will be shown later.
        if (tabPanelsView == null || panelId == null) {
            LOGGER.debug("Panneau {} non sélectionné par {} : pas de vue d'onglets", panelId, getName());
            return;
        }
        // If the panels are not yet bound to the view, the id is stored and the view applies it
        // when it initializes.
        if (tabPanelsView.canSelectTabbedPanel()) {
            tabPanelsView.selectPanel(panelId);
        } else {
            tabPanelsView.setLastSelectedPanelId(panelId);
        }
    }

    /**
     * @return l'identifiant du panneau affiché, à défaut du dernier panneau sélectionné ; null si aucun.
     */
    public String getSelectedPanel() {
        TabPanelsView tabPanelsView = getTabPanelsView();
        if (tabPanelsView == null) {
            return null;
        }
        // Until the panels are bound, or while nothing is selected, the stored last-selected id is
        // returned instead.
        if (tabPanelsView.canSelectTabbedPanel()) {
            String selected = tabPanelsView.getSelectedPanel();
            if (selected != null) {
                return selected;
            }
        }
        return tabPanelsView.getLastSelectedPanelId();
    }

    @Override
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        // The inherited handling runs first. Panel selection happens after it.
        super.processControllerEvent(controllerEvent);
        if (controllerEvent != null && Events.SELECT_PANEL.equals(controllerEvent.getType())) {
            String panelId = resolvePanelId(controllerEvent.getTarget());
            if (panelId != null) {
                selectPanel(panelId);
            }
        }
    }

    /**
     * @return l'identifiant du panneau désigné par la cible : la chaîne elle-même, ou le panneau de l'action qui la
     *         porte (propriété {@code panelId}).
     */
    protected String resolvePanelId(Object target) {
        if (target == null) {
            return null;
        }
        // A string target is taken as the panel id itself.
        if (target instanceof String) {
            return (String) target;
        }
        try {
            // Any other target must expose a panelId property. A non-string value is converted
            // with toString.
            Object panelId = fr.quanenix.agriculture.orion.helper.BeanHelper.getPropertyValue(target, "panelId");
            return panelId == null ? null : panelId.toString();
        } catch (RuntimeException e) {
            LOGGER.debug("Pas de panneau dans la cible {} : {}", target, e.toString());
            return null;
        }
    }
}

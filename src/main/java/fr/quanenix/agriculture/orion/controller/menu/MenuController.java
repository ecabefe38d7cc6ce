package fr.quanenix.agriculture.orion.controller.menu;

import fr.quanenix.agriculture.orion.View;
import fr.quanenix.agriculture.orion.action.navigation.MenuItemAction;
import fr.quanenix.agriculture.orion.controller.BaseController;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.view.MenuView;
import fr.quanenix.agriculture.orion.view.ViewNotAvailableException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contrôleur d'un menu : il tient l'élément sélectionné de sa {@link MenuView} (la vue range la sélection sous le nom
 * du contrôleur).
 * <p>
 * "SELECT_MENU_ITEM" (cible : l'identifiant de l'élément, posé par {@link MenuItemAction}) sélectionne l'élément ;
 * "RESET_MENU_ITEM" oublie la sélection. Un élément demandé alors que le menu n'est pas encore lié à la vue est
 * sélectionné à l'initialisation suivante, comme celui que le contexte de navigation a retenu pour les éléments de
 * menu.
 */
public class MenuController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(MenuController.class);

    /** Élément sélectionné (identifiant de l'action), null si aucun. */
    private String selectedMenuItem;

    /** Vrai si la sélection reste à appliquer à la vue. */
    private boolean selectionPending;

    /**
     * @return la vue de menu, null si la vue n'en est pas une.
     */
    public MenuView getMenuView() {
        View view = getView();
        // Callers treat null as "no menu view bound".
        return view instanceof MenuView ? (MenuView) view : null;
    }

    /**
     * @return l'élément sélectionné : celui de la vue, à défaut le dernier demandé ; null si aucun.
     */
    public String getSelectedMenuItem() {
        MenuView menuView = getMenuView();
        if (menuView != null) {
            String selected = menuView.getSelectedMenuItem();
            // An empty identifier from the view counts as no selection and falls back to the last
            // requested item.
            if (selected != null && selected.length() > 0) {
                return selected;
            }
        }
        return selectedMenuItem;
    }

    /**
     * Un contrôleur de menu traite toujours lui-même la sélection de ses éléments, même sans vue liée.
     */
    @Override
    protected boolean isMenu() {
        return true;
    }

    /**
     * "do initialize" : la vue est initialisée puis reçoit la sélection en attente, à défaut celle que le contexte de
     * navigation a retenue.
     */
    @Override
    protected void initialize() throws Exception {
        super.initialize();
        // A pending request takes precedence; the item remembered by the navigation context is
        // used only when nothing is pending.
        String toSelect = selectionPending ? selectedMenuItem : null;
        if (toSelect == null) {
            NavigationContext navigationContext = getNavigationContext();
            Map states = navigationContext == null ? null : navigationContext.getStates();
            // The navigation context keeps the menu item under the MenuItemAction class name, the
            // same key resetMenuItem removes.
            Object remembered = states == null ? null : states.get(MenuItemAction.class.getName());
            if (remembered != null) {
                toSelect = remembered.toString();
            }
        }
        if (toSelect != null) {
            selectMenuItem(toSelect);
        }
    }

    /**
     * "SELECT_MENU_ITEM" : l'élément est sélectionné dans la vue ; si elle n'est pas disponible il le sera à
     * l'initialisation suivante.
     */
    @Override
    protected void selectMenuItem(String menuItemId) throws Exception {
        // Recorded before the view is tried, so getSelectedMenuItem returns it even when the view
        // cannot select it yet.
        selectedMenuItem = menuItemId;
        MenuView menuView = getMenuView();
        if (menuView == null) {
            selectionPending = true;
            return;
        }
        try {
            menuView.selectMenuItem(menuItemId);
            selectionPending = false;
        } catch (ViewNotAvailableException e) {
            LOGGER.debug("Menu {} non lié à la vue : {} sera sélectionné plus tard", getName(), menuItemId);
            selectionPending = true;
        }
    }

    /**
     * "RESET_MENU_ITEM" : la sélection du menu est oubliée (vue et contexte de navigation).
     */
    @Override
    protected void resetMenuItem(Object target) throws Exception {
        selectedMenuItem = null;
        // Clearing the pending flag too keeps the next initialize from selecting the item again.
        selectionPending = false;
        MenuView menuView = getMenuView();
        if (menuView != null) {
            menuView.resetMenu(getName());
        }
        NavigationContext navigationContext = getNavigationContext();
        if (navigationContext != null && navigationContext.getStates() != null) {
            navigationContext.getStates().remove(MenuItemAction.class.getName());
        }
    }
}

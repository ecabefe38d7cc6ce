package fr.quanenix.agriculture.orion.view.faces.standard.component.menu;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.controller.menu.MenuController;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.policy.MenusViewPolicy;

import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selection is not held by the component: it is stored in menusViewPolicy under the bound
 * controller's name, so every read and write goes through getMenuId().
 */
public abstract class AbstractMenuComponent extends AbstractBaseComponent {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractMenuComponent.class);

    @Inject("Menus")
    private MenusViewPolicy menusViewPolicy;
    public void setMenusViewPolicy(MenusViewPolicy menusViewPolicy){
        this.menusViewPolicy = menusViewPolicy;
    }

    /** Role du menu */
    public abstract String getRole();

    /** Niveau du menu */
    public int getLevel() {
        return 1;
    }

	/**
	 * Sélectionne l'item 'menuItemClickable' du menu courant.
	 *
	 * @param menuItemId
	 */
	public void selectMenuItem(final String menuItemId) {
		// A null id leaves the stored selection unchanged.
		if (menuItemId == null) {
			LOGGER.debug("No menu item id");
			return;
		}
		final MenuItemComponent menuItemComponent = findMenuItemWithId(this, menuItemId);

		if (menuItemComponent == null) {

			//Not found
            menusViewPolicy.put(getMenuId(), "");
		} else {
			final String menuId = getMenuId();
			LOGGER.debug(String.format("Found %s for menu %s ", menuItemId, menuId));
			menusViewPolicy.put(menuId, menuItemId);
		}
	}

    /**
     * Id of bound controller, used as key in menusViewPolicy.
     *
     * @return Id of the controller
     */
    protected String getMenuId() {
        // The cast throws ClassCastException if the controller is not a MenuController. Only
        // isMenuItemSelected checks this first.
        final MenuController menuController = ((MenuController) getControllerInstance());
        final String ctrlname = menuController.getName();
        return ctrlname;
    }



    /**
     * Recherche récursivement dans le composant courant un item 'menu'
     *
     * @param currentComponent
     * @param menuItemId
     */
    private MenuItemComponent findMenuItemWithId(final UIComponent currentComponent, final String menuItemId) {

        if (currentComponent == null) {
            return null;
        }

        // Matches on the full client id, not the local id, so callers must pass client ids.
        final String currentId = currentComponent.getClientId();
        if (menuItemId.equals(currentId)) {
            return (MenuItemComponent) currentComponent;
        }

        // Depth-first over facets and children. The first match wins. The casts throw if the
        // matching component is not a MenuItemComponent.
        for (final Iterator<UIComponent> facetsAndChildrenIterator = currentComponent.getFacetsAndChildren(); facetsAndChildrenIterator.hasNext();) {
            final UIComponent child = facetsAndChildrenIterator.next();
            final UIComponent result = findMenuItemWithId(child, menuItemId);
            if (result != null) {
                return (MenuItemComponent) result;
            }
        }
        return null;
    }

    /**
     * Renvoie le 'menu' sélectionné parmi ce menu et tous ses fils.
     */
    public String getSelectedMenuItem() {

        //Vérifier que ça ne se met pas à jour à chaque render
        return menusViewPolicy.get(getMenuId());
    }

    /**
     * Détermine si l'item 'menu' de paramètre est actuellement sélectionné dans le menu courant ou dans un de ses fils.
     *
     * @param menuItemComponent
     */
    public boolean isMenuItemSelected(final MenuItemComponent menuItemComponent) {
        boolean selected = false;

        // Without a MenuController, no item is ever reported as selected.
        if (getControllerInstance() instanceof MenuController) {
            //Id du menu sélectionné propre à ce menuComponent
            final String currentSelectedMenuItemId = menusViewPolicy.get(getMenuId());
            final String currentMenuItemComponentCliendId = menuItemComponent.getClientId();
            // Comparing from the client id side gives false, not an exception, when nothing is
            // stored for this menu.
            selected = currentMenuItemComponentCliendId.equals(currentSelectedMenuItemId);
            LOGGER.debug(String.format("Menu item %s selected : %s ", currentMenuItemComponentCliendId, selected));
        }

        return selected;
    }

    /**
     * Binds current instance of menuComponent to the view part of the controller.
     */
    protected void bindComponentToControllerView(){

        // The expression is built from the controller reference, then "view", then
        // "menuComponent". Setting it pushes this component into the controller's view object.
        final BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
        bindingExpressionBuffer.addElement(getControllerRef());
        bindingExpressionBuffer.addElement("view");
        bindingExpressionBuffer.addElement("menuComponent");

        FacesContext facesContext = getFacesContext();
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
        ValueExpression valueExpression = expressionFactory.createValueExpression(elContext, bindingExpressionBuffer.getExpression(), UIComponent.class);
        valueExpression.setValue(elContext, this);
        // Also registered as this component's "binding" attribute, so the same expression refers
        // to it.
        setValueExpression("binding", valueExpression);
    }

    @Override
    protected void injectController(){

        super.injectController();

        //A submenu (nested in a menu item) is not bound again to the view object
        if (getParent() instanceof MenuItemComponent) {
            LOGGER.debug(String.format("%s is submenu, no need to bind again", getId()));
        } else {
            bindComponentToControllerView();
        }

    }

}

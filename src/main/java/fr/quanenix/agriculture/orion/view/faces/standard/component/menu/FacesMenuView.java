/*
 * Exposes a menu to callers through the MenuView interface by delegating to whichever
 * AbstractMenuComponent was passed to setMenuComponent. The selection itself lives in the shared
 * menusViewPolicy, keyed by the controller name that the component reports. Selecting requires a
 * bound component and throws otherwise, while reading the selection returns null when nothing is
 * bound. Labels and the modified flag are plain stored values.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.menu;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.view.MenuView;
import fr.quanenix.agriculture.orion.view.ViewNotAvailableException;
import fr.quanenix.agriculture.orion.view.policy.MenusViewPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacesMenuView implements MenuView {


    private static final Logger LOGGER = LoggerFactory.getLogger(FacesMenuView.class);

    @Inject("Menus")
    private MenusViewPolicy menusViewPolicy;

    private String controllerName;

    private AbstractMenuComponent abstractMenuComponent;

    private boolean modified;
    private String label;
    private String shortLabel;


    @Override
    public void selectMenuItem(String menuItemId) throws ViewNotAvailableException {
        // The component is needed because it looks up the item id in its own tree and supplies the
        // policy key, so an unbound view signals ViewNotAvailableException.
        if (abstractMenuComponent == null) {
            LOGGER.debug(String.format("Can not select %s, menu component not bound", menuItemId));
            throw new ViewNotAvailableException("MenuComponent is not bound");
        }
        abstractMenuComponent.selectMenuItem(menuItemId);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getShortLabel() {
        return shortLabel;
    }

    @Override
    public void setShortLabel(String shortLabel) {
        this.shortLabel = shortLabel;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public void update() {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clean() {
        // Only the component reference is dropped, so the selection stored in menusViewPolicy
        // stays for a component bound later under the same controller.
        abstractMenuComponent = null;
    }

    @Override
    public void setControllerName(String name) {
        this.controllerName = name;
    }

    @Override
    public String getControllerName() {
        return controllerName;
    }


    public AbstractMenuComponent getMenuComponent() {
        return abstractMenuComponent;
    }


    public void setMenuComponent(AbstractMenuComponent abstractMenuComponent) {
        this.abstractMenuComponent = abstractMenuComponent;
    }


    @Override
    public String getSelectedMenuItem() {
        // An unbound view reports null here, whereas selectMenuItem throws.
        if (abstractMenuComponent == null) {
            return null;
        }
        return abstractMenuComponent.getSelectedMenuItem();
    }

    @Override
    public void resetMenu(String menuId) {
        // Goes straight to the policy, so it works with no component bound; menuId must match the
        // component's key, its controller name.
        menusViewPolicy.remove(menuId);
    }
}

/*
 * JSF component of the "orion" family whose only state is a ScriptManager, set by field injection
 * or the setter and read back through the getter; the field is a plain field, not kept in the
 * component's state helper.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.page;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.view.ScriptManager;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponentBase;

/**
 * JSF ScriptManager component
 *
 */
@FacesComponent(value = "orion.component.ScriptManager")
public class ScriptManagerComponent extends UIComponentBase {

    @Inject
    ScriptManager scriptManager;

    @Override
    public String getFamily() {
        return "orion";
    }

    public ScriptManager getScriptManager() {
        return scriptManager;
    }

    public void setScriptManager(ScriptManager scriptManager) {
        this.scriptManager = scriptManager;
    }
}

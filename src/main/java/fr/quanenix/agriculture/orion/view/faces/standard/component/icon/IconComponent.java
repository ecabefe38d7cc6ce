/*
 * Icon component whose only added logic reports a missing style class; isEmptyOrNull is true both
 * for a null class and for an empty string.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.icon;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

import org.apache.commons.lang.StringUtils;

@FacesComponent("orion.component.Icon")
public class IconComponent extends AbstractBaseComponent {

    public IconComponent() {
    }

    public boolean isEmptyOrNull() {
        return (StringUtils.isEmpty(getStyleClass()));
    }

    public void initializeController() {
        // Nothing to do
    }

}

/*
 * Supplies an HTML command link as the command component of a labelled action component and keeps
 * it as one of this component's facets.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.action.navigation;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.AbstractLabelActionComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UICommand;
import javax.faces.component.html.HtmlCommandLink;

/**
 * To represent a rendered <a> link.
 */
@FacesComponent("orion.component.Link")
public class LinkComponent extends AbstractLabelActionComponent {

    protected UICommand createCommandComponent() {
        UICommand commandComponent = new HtmlCommandLink();
        // The id is built from this component's id, so an id of "save" gives "save-act-wrp-cmd".
        commandComponent.setId(this.getId() + "-act-wrp-cmd");
        // The facet key is the command's own id, so a second call replaces the stored facet
        // instead of adding another one.
        this.getFacets().put(commandComponent.getId(), commandComponent);
        return commandComponent;
    }

}

/*
 * Flips the folded state of an expandable component when an expand control fires, either through a
 * plain action or an Ajax behavior. Both entry points hand the event's component to toggle. Toggle
 * reads the target id from the parent expand component and searches the whole view tree from the
 * root for an expandable with that id. It then inverts that component's folded flag. A missing
 * target id, or an id that matches nothing, ends in IllegalStateException.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.action.event;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.navigation.expand.ExpandComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.ExpandableComponent;

import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.event.AjaxBehaviorListener;

/**
 * Listener for toggle expandable component.
 *
 */
public class ToggleExpandableTargetActionListener implements ActionListener, AjaxBehaviorListener {

    @Override
    public void processAction(ActionEvent event) throws AbortProcessingException {
        toggle(event.getComponent());
    }

    @Override
    public void processAjaxBehavior(AjaxBehaviorEvent event) throws AbortProcessingException {
        toggle(event.getComponent());
    }

    private void toggle(UIComponent component) {
        // The firing component must sit directly under an ExpandComponent, or this cast throws
        // ClassCastException.
        ExpandComponent expandComponent = (ExpandComponent) component.getParent();
        String target = expandComponent.getTarget();
        if (target == null) {
            throw new IllegalStateException("Target expandable id is null  ");
        }
        // find the target expandable starting from the view root
        ExpandableComponent expandableComponent = findExpandable(target,
                FacesContext.getCurrentInstance().getViewRoot());

        if (expandableComponent == null) {
            throw new IllegalStateException("Unable to find expandable with id " + target);
        }
        Boolean folded = expandableComponent.getFolded();
        // The negation unboxes the Boolean, so folded must never be null here.
        expandableComponent.setFolded(!folded);
    }

    private ExpandableComponent findExpandable(String id, UIComponent current) {
        // The match uses the local id from getId, not the client id, and the component must also
        // be an ExpandableComponent.
        if (current instanceof ExpandableComponent && id.equals(current.getId())) {
            return (ExpandableComponent) current;
        } else {
            // Depth-first over facets, then children, in iterator order; the first match is
            // returned, so if two expandables share a local id in different naming containers, the
            // earlier one in the tree is toggled.
            for (Iterator<UIComponent> iterator = current.getFacetsAndChildren(); iterator.hasNext();) {
                UIComponent child = iterator.next();
                ExpandableComponent result = findExpandable(id, child);
                if (result != null) {
                    return result;
                }
            }
            return null;
        }
    }
}

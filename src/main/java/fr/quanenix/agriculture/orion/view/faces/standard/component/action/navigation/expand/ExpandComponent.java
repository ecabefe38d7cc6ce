package fr.quanenix.agriculture.orion.view.faces.standard.component.action.navigation.expand;

/**
 * An expandable component.
 */
public interface ExpandComponent {

    /**
     * <p>
     * Gets the tag ID of the ExpandableComponent that this tag will trigger a toggle on.
     * </p>
     * 
     * @return the target
     */
    public String getTarget();

}

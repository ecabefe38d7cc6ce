package fr.quanenix.agriculture.orion.view;

/**
 * The ViewSelector is used to define the view which will be selected on the
 * next processing life cycle.
 */
public interface ViewSelector {

    /**
     * Select the next view which will be selected.
     * 
     * @param view Next view to select.
     */
    void selectView(final Object view);

    /**
     * Return the last selected view.
     * 
     * @return The last selected view.
     */
    Object getLastView();

}

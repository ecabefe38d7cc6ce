package fr.quanenix.agriculture.orion.event;

/**
 * Native navigation event listener
 * 
 *
 */
public interface NavigationListener {
    /**
     * process navigation events
     * 
     * @param event
     */
    void processNavigationEvent(NavigationEvent event);
}

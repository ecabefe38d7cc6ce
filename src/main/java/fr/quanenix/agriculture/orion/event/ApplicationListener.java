package fr.quanenix.agriculture.orion.event;

/**
 * Interface for listening to the application events
 *
 */
public interface ApplicationListener {
    /**
     * Process the application event
     * 
     * @param event
     */
    void processApplicationEvent(final ApplicationEvent event);
}

package fr.quanenix.agriculture.orion.event;

/**
 * Interface for controller's event listeners
 * 
 *
 */
public interface ControllerListener {
    /**
     * handle controller events
     * 
     * @param event
     * @throws Exception
     */
    void processControllerEvent(final ControllerEvent event) throws Exception;
}

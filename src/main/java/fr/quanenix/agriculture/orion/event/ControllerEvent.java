package fr.quanenix.agriculture.orion.event;

import fr.quanenix.agriculture.orion.Controller;

/**
 * Event to be used within an {@link Controller}
 * 
 *
 */
public class ControllerEvent {
    // the source controller
    protected Controller sourceController;
    // the target object of the event
    protected Object target;
    // the event type
    protected String type;
    /**
     * Constructor
     * 
     * @param controller
     * @param type
     * @param target
     */
    public ControllerEvent(Controller controller, final String type, final Object target) {
        // No argument is checked, so controller, type and target may each be null. The public
        // setters below also let any holder of the event change all three after construction, so
        // later reads need not match what was passed here.
        this.sourceController = controller;
        this.type = type;
        this.target = target;
    }
    /**
     * 
     * @return the source controller
     */
    public Controller getSourceController() {
        return sourceController;
    }
    /**
     * 
     * @return the target object of the event
     */
    public Object getTarget() {
        return target;
    }
    /**
     * 
     * @return the type of the event
     */
    public String getType() {
        return type;
    }
    /**
     * set the source controller of the event
     * 
     * @param sourceController
     */
    public void setSourceController(Controller sourceController) {
        this.sourceController = sourceController;
    }
    /**
     * set the target object
     * 
     * @param target
     */
    public void setTarget(Object target) {
        this.target = target;
    }
    /**
     * set the type of the event
     * 
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }
}

package fr.quanenix.agriculture.orion.view.faces.core;

/**
 * Holds the refs of a component's controller, listener controller and container, and initializes
 * that controller.
 */
public interface ControllerRefHolder {

    /**
     * @return la référence du controleur associé
     */
    String getControllerRef();

    /**
     * @param ref la référence du controleur associé
     */
    void setControllerRef(String ref);
    
    /**
     * Returns the container ref of this controller. This ref must be the ref
     * used to access this controller instance if it came from a 
     * {@link InjectControllerStrategy}. 
     *
     * @return The container ref of this controller
     */
    String getContainerRef();
    
    /**
     * Must be the ref used to reach the controller when it came from an InjectControllerStrategy.
     */
    void setContainerRef(String ref);

    /**
     * @return la référence du controleur des listeners associé
     */
    String getControllerListenerRef();

    /**
     * @param ref la référence du controleur des listeners associé
     */
    void setControllerListenerRef(String ref);

    /**
     * Initialise et lie le controleur.
     */
    void initializeController();
    
    void setInheritsController(Boolean inheritsController);
}

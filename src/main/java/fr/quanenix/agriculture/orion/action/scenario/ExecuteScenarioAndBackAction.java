/*
 * Before running the inherited execute-and-back behaviour, asks the controller to update its query
 * from the view. It does this by processing an "update query from view" event with no payload. The
 * event is handled first, so super.execute runs only after the controller has finished with it.
 */
package fr.quanenix.agriculture.orion.action.scenario;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.query.ExecuteQueryAndBackAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Met à jour la requête depuis la vue puis exécute le scénario
 */
public class ExecuteScenarioAndBackAction extends ExecuteQueryAndBackAction {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ExecuteScenarioAndBackAction.class);

    /**
     * Constructeur par défaut
     */
    public ExecuteScenarioAndBackAction() {
        super();
    }

    /*
     * ({@inheritDoc}
     */
    @Override
    public Object execute() throws Exception {

        LOGGER.debug("Mise à jour de la requête avant l'exécution du scénario");

        Controller controller = getController();
        // The event carries no data, only the controller as its source.
        ControllerEvent controllerEvent = new ControllerEvent(controller, "update query from view", null);
        // If event processing throws, the exception propagates and super.execute is never reached.
        controller.processControllerEvent(controllerEvent);

        return super.execute();
    }
}

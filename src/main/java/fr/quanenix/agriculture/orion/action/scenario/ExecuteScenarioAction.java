package fr.quanenix.agriculture.orion.action.scenario;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.controller.scenario.ScenarioFormController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.SubQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action executant une requete
 */
public class ExecuteScenarioAction extends BusinessAction {

    /**
     * Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ExecuteScenarioAction.class);

    /**
     * Constructeur par défaut
     */
    public ExecuteScenarioAction() {
        this.setLabel(Messages.getMessage("action.query.ExecuteScenarioAction.label"));
        this.setTooltip(Messages.getMessage("action.query.ExecuteScenarioAction.tooltip"));
        this.setIcon(Messages.getMessage("action.query.ExecuteScenarioAction.icon"));
    }

    /*
     * On définit la requête courante avant de transférer l'action à la classe mère
     * ({@inheritDoc}
     */
    @Override
    public Object execute() throws Exception {

        LOGGER.trace("Executing scenario");

        // Récupération de l'expression construite dans le ScenarioFormController
        // et mise à jour de la requête associée au controller avec cette expression

        ScenarioFormController vc = (ScenarioFormController) this.getController();

        Expression expression;
        // A NullPointerException while building the expression is reported as an empty-expression
        // error instead.
        try {
            expression = vc.getExpression();
            LOGGER.trace("Retrieved expression {} from controller", expression);
        } catch (NullPointerException npe) {
            throw new OrionRuntimeException(Messages.getMessage("action.query.ExecuteScenarioAction.emptyExpression"), npe);
        }
        // A null expression leaves the controller's current query unchanged.
        if (expression != null) {

            if (expression instanceof SubQuery) {
                // L'expression obtenue peut être une sousrequête ...
                SubQuery exprSubQuery = (SubQuery) expression;
                // A subquery becomes the whole query, wrapped in a new Query.
                vc.setQuery(new Query(exprSubQuery));
            } else {
                // ou une autre expression quelconque
                vc.setQuery(vc.getQueryInitialized());
                vc.getQuery().setExpression(expression);
            }
        }

        // Si l'outcome n'est pas défini, l'évènement
        // de controler pour executer la requête n'a pas été rempli
        if (this.getOutcome() == null) {
            // This event is fired only when no outcome is configured. The event name must match
            // the controller's handler.
            ControllerEvent controllerEvent = new ControllerEvent(getController(), "do force query", null);
            this.getController().processControllerEvent(controllerEvent);
        }

        // The parent action runs after the query has been updated, so it sees the new expression.
        return super.execute();
    }
}

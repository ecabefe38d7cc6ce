/*
 * Runs the query behind a query form. It takes the criteria object from whichever of two
 * controller kinds backs the form and validates it when it supports rule checks. It then copies
 * the view's expression and joins onto the controller's query and asks the controller to run it
 * before handing over to the parent action. Validation comes first, so a failing rule report
 * leaves the query untouched.
 */
package fr.quanenix.agriculture.orion.action.query;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.business.Checkable;
import fr.quanenix.agriculture.orion.controller.QueryFormControllerInterface;
import fr.quanenix.agriculture.orion.controller.QueryFormPreferenceController;
import fr.quanenix.agriculture.orion.controller.form.QueryFormController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.rule.RuleException;
import fr.quanenix.agriculture.orion.view.QueryFormView;

import java.util.List;

/**
 * Exécute la requête métier.
 * 
 */
public class ExecuteQueryAction extends BusinessAction {
    
    /**
     * définition du serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public ExecuteQueryAction() {
        setLabel(Messages.getMessage("action.query.ExecuteQueryAction.label"));
        setTooltip(Messages.getMessage("action.query.ExecuteQueryAction.tooltip"));
        setIcon(Messages.getMessage("action.query.ExecuteQueryAction.icon"));
    }

    /**
     * {@inheritDoc}
     * 
     * @see fr.quanenix.agriculture.orion.action.BusinessAction#execute()
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public Object execute() throws Exception {
        // contrôle du critère de requête
        Controller controller = getController();
        
        // Stays null when the controller is neither form kind, and null fails the Checkable test
        // below, so validation is simply skipped in that case.
        Business business = null;
        
        // On peut tomber sur 2 types de query-form par controller
        if (controller instanceof QueryFormController) {
            QueryFormController qFController = (QueryFormController) getController();
            // A plain query-form controller holds the criteria as the form model's object.
            business = (Business) qFController.getFormModel().getObject();
        } else if (controller instanceof QueryFormPreferenceController) {
            QueryFormPreferenceController qFPrefController = 
                (QueryFormPreferenceController) getController();
            // The preference variant holds the criteria instead as the query form model's criteria
            // object.
            business = (Business) qFPrefController.getQueryFormModel().getCriteriaObject();
        } // Autres fdm ou autres controller QFC ?
        
        if (business instanceof Checkable) {
            // An empty class array is passed to validate; any non-empty report aborts with a
            // RuleException carrying it, before the query is modified.
            @SuppressWarnings({"rawtypes" })
            RuleReport ruleReport = ((Checkable) business).validate(new Class[0]);
            if (!ruleReport.isEmpty()) {
                throw new RuleException(ruleReport);
            }
        }

        // Precondition: every controller reaching this action must implement this interface,
        // whichever form kind it is, or the cast throws.
        QueryFormControllerInterface queryFormController = 
                (QueryFormControllerInterface) controller;
        QueryFormView queryFormView = (QueryFormView) queryFormController.getView();
        
        // inject Query from view -Expression-
        Expression expression = queryFormView.getExpression();
        // A null expression or null joins leave the query's current values in place rather than
        // clearing them.
        if (expression != null) {
            queryFormController.getQuery().setExpression(expression);
        }
        
        // inject Query from view -Joins-
        List joins = queryFormView.getJoins();
        if (joins != null) {
            queryFormController.getQuery().setJoins(joins);
        }
        
        // Demande d'évaluation du résultat de la requête (implémentée dans la QFC),
        // uniquement si aucun outcome n'est défini.
        if (getOutcome() == null) {
            // envoie un contrôle query form effectif.
            ControllerEvent CEevent = 
                new ControllerEvent(getController(), "do force query", null);
            // The "do force query" event is sent only when no outcome is set; with an outcome the
            // query is prepared but not run here.
            getController().processControllerEvent(CEevent);
        }
        
        // The parent's execute result is returned as this action's result.
        return super.execute();
    }
}

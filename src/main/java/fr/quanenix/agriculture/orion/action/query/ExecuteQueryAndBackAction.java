package fr.quanenix.agriculture.orion.action.query;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.navigation.BackAction;
import fr.quanenix.agriculture.orion.controller.QueryFormControllerInterface;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.ControllerListener;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;

/**
 * Délègue l'exécution de la requête en déclenchant l'action {@link ExecuteQueryAction} sur ce controller.
 * Puis envoie un evt de type "do update query" au controller appelant et revient à l'écran précédent.
 * 
 */
public class ExecuteQueryAndBackAction extends BackAction {
    
    /**
     * définition du serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public ExecuteQueryAndBackAction() {
        setLabel(Messages.getMessage("action.query.ExecuteQueryAndBackAction.label"));
        setTooltip(Messages.getMessage("action.query.ExecuteQueryAndBackAction.tooltip"));
        setIcon(Messages.getMessage("action.query.ExecuteQueryAndBackAction.icon"));
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see fr.quanenix.agriculture.orion.action.navigation.BackAction#execute()
     */
    @Override
    public Object execute() throws Exception {
        // A fresh ExecuteQueryAction on this controller runs validation and query injection; a
        // RuleException propagates and the screen is not left.
        ExecuteQueryAction executeQueryAction = new ExecuteQueryAction();
        executeQueryAction.setController(getController());
       // Dans la foulée, déclenche l'action de query puis de retour ...
       executeQueryAction.execute();

       // Récupération du controller appelant
       Controller controller = executeQueryAction.getController();
       NavigationContext navigationContext =  
           controller.getNavigationContext();
       // The last source controller on the transition stack is the screen being returned to.
       Controller sourceController = 
           navigationContext.getTransitionStack().getLastSourceController();
       // The caller is updated only if it is both a query-form controller and a listener; a null
       // source skips this.
       if (sourceController instanceof QueryFormControllerInterface 
               && (sourceController instanceof ControllerListener)) {
           // envoie un controller event avec la query du controller appelant.
           sourceController.processControllerEvent(new ControllerEvent(
               sourceController, 
               "do update query", 
               ((QueryFormControllerInterface) sourceController).getQuery()));
       }
       // Navigation back happens after the update event, so the caller already holds its new
       // query.
       return super.execute();
    }
}

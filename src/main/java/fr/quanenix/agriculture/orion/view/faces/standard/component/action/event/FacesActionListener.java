package fr.quanenix.agriculture.orion.view.faces.standard.component.action.event;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.SessionNotAliveException;
import fr.quanenix.agriculture.orion.http.BackPolicy;
import fr.quanenix.agriculture.orion.http.RequestHandler;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.InternalMessage;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.navigation.NavigationFlowManager;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.AbstractActionComponent;

import javax.faces.component.UICommand;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.event.AjaxBehaviorListener;
import javax.faces.event.FacesEvent;

/**
 * Executor of Actions in the JSF lifecycle (not by DirectCall).
 *
 */
public class FacesActionListener implements ActionListener, AjaxBehaviorListener {

    /**
     * Process the event of type ActionEvent (typically triggered by the click of a command button or
     * link).
     *
     * @param actionEvent event.
     * @throws AbortProcessingException to skip rest of processing
     */
    @Override
    public void processAction(ActionEvent actionEvent) throws AbortProcessingException {
        processFacesEvent(actionEvent);
    }

    @Override
    public void processAjaxBehavior(AjaxBehaviorEvent ajaxBehaviorEvent)
            throws AbortProcessingException {
        processFacesEvent(ajaxBehaviorEvent);
    }

    /**
     * Process the event executing it via the Application context.
     *
     * @param actionEvent event.
     * @throws AbortProcessingException if cannot process event
     * @throws fr.quanenix.agriculture.orion.context.SessionNotAliveException if application session is
     * not alive
     */
    protected void processFacesEvent(FacesEvent actionEvent)
            throws AbortProcessingException, SessionNotAliveException {

        // Only UICommand sources are handled; other events pass through without effect.
        Object object = actionEvent.getSource();
        // Anyway for the moment only manage HtmlCommand
        if (object instanceof UICommand) {
            UICommand uiCommand = (UICommand) object;

            // if immediate,we must skip other lifecycle phases
            Boolean immediate = (Boolean) uiCommand.getAttributes().get("immediate");
            // renderResponse skips the lifecycle phases after the current one. The action below
            // still runs within this call.
            if (Boolean.TRUE.equals(immediate)) {
                FacesContext.getCurrentInstance().renderResponse();
            }

            // the custom command is present in much cases in a ActionComponent
            // so retrieve it and execute Action in context
            AbstractActionComponent abstractActionComponent
                    = (AbstractActionComponent) uiCommand.getParent();

            // The cast above requires the command's parent to be an AbstractActionComponent, which
            // holds it as a facet.
            if (abstractActionComponent != null) {
                // Restoring first makes getAction use the index saved for this row's client id
                // instead of that of the last row encoded.
                abstractActionComponent.restoreActionIndex();
                Action action = abstractActionComponent.getAction();
                // NB : the command should not be null due to 'standard' channel
                // between ActionComponent and command

                ApplicationSession applicationSession = action.getController().getApplicationSession();
                RequestHandler backButtonHandler = applicationSession.getRequestHandler();
                BackPolicy backPolicy = backButtonHandler.getBackPolicy();
                // An action refused by the back policy aborts before any navigation.
                if (!backPolicy.canProcessAction(action)) {
                    throw new AbortProcessingException("Can not execute action " + action.toString());
                }

                // process navigation
                try {
                    NavigationFlowManager navigationFlowManager
                            = applicationSession.getNavigationFlowManager();
                    navigationFlowManager.processAction(action);
                } catch (SessionNotAliveException notAliveException) {
                    // Passed through unchanged so session-end handling still sees it. Every other
                    // failure is wrapped in AbortProcessingException, which ends processing of
                    // this event.
                    throw notAliveException;
                } catch (PersistenceException exc) {
                    // refusé par la base (donnée obligatoire manquante...) : rien n'est enregistré, l'utilisateur est averti
                    applicationSession.getMessenger().addMessage(new InternalMessage(
                            Messages.getMessage("message.Messages.cannotSaveElement"), MessageSeverity.ERROR));
                    throw new AbortProcessingException(exc);
                } catch (Exception exc) {
                    throw new AbortProcessingException(exc);
                }

            }
        }
    }
}

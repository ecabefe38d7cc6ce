package fr.quanenix.agriculture.orion.action.navigation;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.View;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.ConfirmationHandler;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;

/**
 * Annulation.
 * <p>
 * Si une action attend une confirmation dans le contexte de navigation (page de confirmation ou d'avertissements),
 * elle est abandonnée et l'on revient à la vue d'où elle avait été soumise. Sinon, les modifications de la vue du
 * contrôleur sont abandonnées (la vue n'est plus marquée modifiée) ; les écouteurs du contrôleur sont prévenus par
 * l'événement "after action execution" que le gestionnaire de flux envoie avec cette action.
 * <p>
 * Un outcome donné à l'action remplace la vue rendue.
 */
public class CancelAction extends NavigationAction {

    private static final long serialVersionUID = 1L;

    public CancelAction() {
        setOutcome(null);
        setLabel(Messages.getMessage("action.navigation.CancelAction.label"));
        setTooltip(Messages.getMessage("action.navigation.CancelAction.tooltip"));
        setIcon(Messages.getMessage("action.navigation.CancelAction.icon"));
    }

    @Override
    public Object execute() throws Exception {
        Object view = null;
        NavigationContext navigationContext = getNavigationContext();
        // The pending action is removed from the states whatever follows, even when none of its
        // handlers is still pending.
        Object pending = navigationContext == null ? null
                : navigationContext.getStates().remove(ConfirmationHandler.PENDING_ACTION_KEY);
        // A value under the key that is not an Action is dropped as well, and the view's changes
        // are discarded instead.
        if (pending instanceof Action) {
            // abandon de l'action en attente de confirmation
            ConfirmationHandler handler = getPendingHandler((Action) pending);
            // With no pending handler, the view stays null and no transitions are unwound.
            if (handler != null) {
                // The source view and the transition are read from the handler before it is reset.
                view = handler.getSourceView();
                unwindTo(navigationContext.getTransitionStack(), handler.getTransition());
                handler.reset();
            }
        } else {
            // abandon des modifications de la vue
            Controller controller = getController();
            View controllerView = controller == null ? null : controller.getView();
            if (controllerView != null) {
                // Only the modified flag is cleared. No view is returned, so the current view
                // remains unless an outcome is set.
                controllerView.setModified(false);
            }
        }
        Object outcome = getOutcome();
        return outcome != null ? outcome : view;
    }

    /**
     * @return le gestionnaire (avertissements ou confirmation) qui attend une réponse pour l'action donnée.
     */
    protected ConfirmationHandler getPendingHandler(Action action) {
        // Warnings are checked first. When both handlers are pending, only the warning handler is
        // unwound and reset.
        if (action.getWarningHandler() != null && action.getWarningHandler().isPending()) {
            return action.getWarningHandler();
        }
        if (action.getConfirmationHandler() != null && action.getConfirmationHandler().isPending()) {
            return action.getConfirmationHandler();
        }
        return null;
    }

    /**
     * L'annulation ne crée pas de transition.
     */
    @Override
    public boolean createsTransition() {
        // Cancelling adds no transition to the stack.
        return false;
    }

}

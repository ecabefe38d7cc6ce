package fr.quanenix.agriculture.orion.action.navigation;

import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.Transition;
import fr.quanenix.agriculture.orion.navigation.TransitionStack;

/**
 * Retour à la vue précédente : dépile, dans la pile de transitions du contexte de navigation, la transition qui a mené
 * à la vue courante et rend la vue d'où elle était partie. Un outcome donné à l'action remplace cette vue.
 */
public class BackAction extends NavigationAction {

    private static final long serialVersionUID = 1L;

    public BackAction() {
        setOutcome(null);
        setLabel(Messages.getMessage("action.navigation.BackAction.label"));
        setTooltip(Messages.getMessage("action.navigation.BackAction.tooltip"));
        setIcon(Messages.getMessage("action.navigation.BackAction.icon"));
    }

    /**
     * Dépile les transitions et rend la vue précédente.
     *
     * @return l'outcome de l'action s'il est donné, sinon la vue de départ de la transition dépilée (null si elle est
     *         inconnue ou si la pile est vide : la vue courante reste affichée).
     */
    @Override
    public Object execute() throws Exception {
        // This stays null without a navigation context or when the stack is empty. The caller then
        // gets null and the current view remains.
        Object previousView = null;
        NavigationContext navigationContext = getNavigationContext();
        if (navigationContext != null) {
            previousView = back(navigationContext.getTransitionStack(), getDepth());
        }
        Object outcome = getOutcome();
        // A set outcome wins, but the transitions have already been popped by then.
        return outcome != null ? outcome : previousView;
    }

    /**
     * @return le nombre de vues à remonter (1).
     */
    protected int getDepth() {
        return 1;
    }

    /**
     * Dépile {@code depth} transitions (chaque transition empilée a quitté une vue pour une autre).
     *
     * @param transitionStack la pile de transitions
     * @param depth le nombre de vues à remonter
     * @return la vue de départ de la dernière transition dépilée, null si aucune.
     */
    protected Object back(TransitionStack transitionStack, int depth) {
        Object view = null;
        // The loop stops early on a missing or empty stack. With a depth of 2 and one transition,
        // that single transition is popped and its source view is returned.
        for (int i = 0; i < depth && transitionStack != null && !transitionStack.isEmpty(); i++) {
            // Every element of the stack is cast to Transition.
            Transition transition = (Transition) transitionStack.pop();
            // Only the source of the last popped transition is kept. At depth 2 that is the view
            // two steps back.
            view = transition.getSourceView();
        }
        return view;
    }

    /**
     * Le retour ne crée pas de transition : il en retire.
     */
    @Override
    public boolean createsTransition() {
        return false;
    }

}

package fr.quanenix.agriculture.orion.event;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.NavigationFlowManager;
import fr.quanenix.agriculture.orion.navigation.Transition;

/**
 * Événement de navigation, transmis par le {@link NavigationFlowManager} à ses {@link NavigationListener} après le
 * traitement d'une action.
 */
public class NavigationEvent {

    /** Une action a été exécutée ; la vue sélectionnée est donnée. */
    public static final String ACTION_PROCESSED = "action processed";

    /** L'action attend la confirmation de l'utilisateur (page de confirmation). */
    public static final String CONFIRMATION_REQUESTED = "confirmation requested";

    /** L'action a laissé des avertissements que l'utilisateur doit confirmer (page d'avertissements). */
    public static final String WARNINGS_TO_CONFIRM = "warnings to confirm";

    /** Une transition de l'historique a été rejouée. */
    public static final String TRANSITION_REPLAYED = "transition replayed";

    /**
     * These fields have no setters: listeners only read an event after the flow manager builds it.
     */
    protected NavigationFlowManager source;

    protected String type;

    protected NavigationContext navigationContext;

    protected Action action;

    /**
     * Null when no transition was pushed or replayed for this action.
     */
    protected Transition transition;

    /**
     * Null means the current view stays displayed; listeners must not take a null view as a
     * failure.
     */
    protected Object view;

    /**
     * @param source le gestionnaire de flux de navigation
     * @param type le type de l'événement
     * @param navigationContext le contexte de navigation concerné
     * @param action l'action traitée
     * @param transition la transition empilée ou rejouée, ou null
     * @param view la vue sélectionnée, ou null si la vue courante reste affichée
     */
    public NavigationEvent(NavigationFlowManager source, String type, NavigationContext navigationContext,
            Action action, Transition transition, Object view) {
        // Nothing is checked here: type, context, action, transition and view may each be null.
        this.source = source;
        this.type = type;
        this.navigationContext = navigationContext;
        this.action = action;
        this.transition = transition;
        this.view = view;
    }

    public NavigationFlowManager getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public NavigationContext getNavigationContext() {
        return navigationContext;
    }

    public Action getAction() {
        return action;
    }

    public Transition getTransition() {
        return transition;
    }

    public Object getView() {
        return view;
    }

    @Override
    public String toString() {
        // Context, source and transition are left out of the text.
        return "NavigationEvent[" + type + ", " + action + ", " + view + "]";
    }
}

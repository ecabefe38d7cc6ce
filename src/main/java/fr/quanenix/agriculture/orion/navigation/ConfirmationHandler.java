package fr.quanenix.agriculture.orion.navigation;

import java.io.Serializable;

/**
 * Gestionnaire de confirmation d'une action.
 * <p>
 * Un gestionnaire qui change le flux de navigation ({@link #isChangingNavigationFlow()}) fait passer l'utilisateur par
 * une page de confirmation (son {@link #getOutcome() outcome}) avant l'exécution de l'action : le
 * {@link NavigationFlowManager} mémorise alors l'action en attente dans les états du contexte de navigation, sous la
 * clé {@link #PENDING_ACTION_KEY}, et ne l'exécute que lorsqu'elle lui est de nouveau soumise (confirmation). Une
 * {@link fr.quanenix.agriculture.orion.action.navigation.CancelAction} abandonne l'action en attente.
 * <p>
 * Un gestionnaire qui ne change pas le flux (par exemple une confirmation JavaScript) est traité côté client : l'action
 * est exécutée directement.
 */
public abstract class ConfirmationHandler implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Clé, dans les états du contexte de navigation, de l'action qui attend une confirmation. */
    public static final String PENDING_ACTION_KEY = ConfirmationHandler.class.getName() + ".pendingAction";

    /** Vrai si la confirmation passe par une page (changement du flux de navigation). */
    private boolean changingNavigationFlow;

    /** Page (outcome) de confirmation. */
    private String outcome;

    /** Vrai si une confirmation a été demandée et n'a pas encore reçu de réponse. */
    private boolean pending;

    /** Vue affichée lorsque la confirmation a été demandée : on y revient après la confirmation ou l'abandon. */
    private Object sourceView;

    /** Transition empilée pour entrer dans la page de confirmation (sous-flux), ou null. */
    private Transition transition;

    public boolean isChangingNavigationFlow() {
        return changingNavigationFlow;
    }

    public void setChangingNavigationFlow(boolean changingNavigationFlow) {
        this.changingNavigationFlow = changingNavigationFlow;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    /**
     * The flow manager treats the handler as awaiting an answer only while this is true. A stored
     * pending action with no pending handler is dropped.
     */
    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public Object getSourceView() {
        return sourceView;
    }

    public void setSourceView(Object sourceView) {
        this.sourceView = sourceView;
    }

    /**
     * Compared by identity: after confirmation the manager unwinds the stack to this exact
     * instance, so an equal copy would not be found.
     */
    public Transition getTransition() {
        return transition;
    }

    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    /**
     * Oublie la confirmation en cours (réponse reçue ou abandon).
     */
    public void reset() {
        // changingNavigationFlow and outcome are configuration and survive a reset; only the state
        // of the current confirmation is cleared.
        this.pending = false;
        this.sourceView = null;
        this.transition = null;
    }

}

package fr.quanenix.agriculture.orion.navigation;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.Factory;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.SessionAware;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.SessionNotAliveException;
import fr.quanenix.agriculture.orion.context.ValidationContext;
import fr.quanenix.agriculture.orion.controller.PageController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.NavigationEvent;
import fr.quanenix.agriculture.orion.event.NavigationListener;
import fr.quanenix.agriculture.orion.factory.StepFactory;
import fr.quanenix.agriculture.orion.factory.defaults.DefaultStepFactory;
import fr.quanenix.agriculture.orion.message.InternalMessage;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.message.Messenger;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.rule.RuleException;
import fr.quanenix.agriculture.orion.view.PageView;
import fr.quanenix.agriculture.orion.view.ViewSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestionnaire de flux de navigation par défaut d'une session applicative.
 * <p>
 * Il tient les contextes de navigation de la session (un par fenêtre ou pop-up) et traite les actions soumises
 * ({@link #processAction(Action)}) dans le contexte de navigation actif de la session :
 * <ol>
 * <li>une action dont le {@link ConfirmationHandler} change le flux de navigation n'est pas exécutée : elle est mise
 * en attente (états du contexte, clé {@link ConfirmationHandler#PENDING_ACTION_KEY}) et la page de confirmation
 * (outcome du gestionnaire) est sélectionnée ; l'action est exécutée lorsqu'elle est de nouveau soumise, et l'on
 * revient ensuite à la vue d'où elle avait été soumise ; une
 * {@link fr.quanenix.agriculture.orion.action.navigation.CancelAction} l'abandonne et ramène à cette vue, l'exécution
 * réussie d'une autre action l'abandonne aussi ;</li>
 * <li>une action qui va quitter la vue courante (elle crée une transition et a un outcome) prévient le contrôleur de la
 * page par l'événement "exiting view" ;</li>
 * <li>l'action est exécutée entre les événements "before action execution" et "after action execution" envoyés aux
 * écouteurs de son contrôleur ;</li>
 * <li>si l'exécution laisse dans le contexte de validation des avertissements à confirmer et que l'action a un
 * {@link WarningHandler}, les avertissements sont donnés au Messenger, un sous-flux est empilé vers la page
 * d'avertissements (outcome du gestionnaire) et l'action attend sa confirmation : soumise de nouveau, elle est
 * exécutée sans vérification des avertissements, puis le sous-flux est quitté ;</li>
 * <li>sinon le {@link FlowType} de l'action est appliqué et, si elle crée une transition et sélectionne une vue
 * (outcome non null), sa transition est empilée (en dépilant d'abord la transition précédente partie du même
 * contrôleur et celles au-dessus d'elle) : une action qui laisse la vue courante affichée n'empile rien, et un retour
 * arrière revient toujours à la vue précédente ;</li>
 * <li>la vue rendue par l'action est sélectionnée par le {@link ViewSelector} donné au gestionnaire.</li>
 * </ol>
 * Une {@link RuleException} levée par l'action donne son rapport au Messenger, et toute autre
 * {@link OrionRuntimeException} son message : la vue courante reste affichée et la pile de transitions est rétablie.
 * Les autres exceptions sont propagées après l'événement "action execution failure".
 */
public class DefaultNavigationFlowManager implements NavigationFlowManager, SessionAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultNavigationFlowManager.class);

    /** Préfixe des noms de contextes de navigation créés. */
    public static final String NAVIGATION_CONTEXT_PREFIX = "nc";

    /**
     * Controllers receive these strings as event types; listeners that test for them depend on the
     * exact text.
     */
    static final String BEFORE_ACTION_EXECUTE = "before action execution";

    static final String AFTER_ACTION_EXECUTE = "after action execution";

    static final String ACTION_EXECUTE_FAILURE = "action execution failure";

    static final String EXITING_VIEW = "exiting view";

    /** Session applicative. */
    private ApplicationSession applicationSession;

    /** Nom du bean. */
    private String beanName;

    /** Sélecteur de vues (par exemple JSF). */
    private ViewSelector viewSelector;

    /** Contextes de navigation par nom. */
    private final Map<String, NavigationContext> navigationContexts = new ConcurrentHashMap<String, NavigationContext>();

    /** Séquence des noms de contextes de navigation. */
    private final AtomicLong navigationContextSequence = new AtomicLong();

    /**
     * Copy-on-write lets a listener be added while an event is being dispatched without disturbing
     * the iteration.
     */
    private final List<NavigationListener> navigationListeners = new CopyOnWriteArrayList<NavigationListener>();

    /** Action rejouée par le dernier rejeu de transition, marquée "replaying" jusqu'à l'action suivante. */
    private Action replayedAction;

    public DefaultNavigationFlowManager() {
        super();
    }

    /**
     * @param applicationSession la session applicative du gestionnaire
     */
    public DefaultNavigationFlowManager(ApplicationSession applicationSession) {
        this.applicationSession = applicationSession;
    }

    // ------------------------------------------------------------------------
    // Traitement des actions
    // ------------------------------------------------------------------------

    /**
     * Traite l'action dans un contexte de validation qui lui est propre (vidé avant et après le traitement).
     */
    @Override
    public synchronized Object processAction(Action action) throws Exception {
        // Synchronized so one session's actions run one at a time; the transition stacks, pending
        // entries and replayedAction have no other guard.
        if (action == null) {
            throw new IllegalArgumentException("Aucune action à traiter");
        }
        // Cleaning before keeps messages from an earlier request from triggering a warnings
        // confirmation. The finally clean keeps this action's messages out of the next request,
        // even on failure.
        BusinessContext.cleanValidationContext();
        try {
            return handleAction(action);
        } finally {
            BusinessContext.cleanValidationContext();
        }
    }

    private Object handleAction(Action action) throws Exception {
        ApplicationSession session = resolveApplicationSession(action);
        NavigationContext navigationContext = getActiveNavigationContext(session);
        // The replaying flag set by a replay lasts only until the next action is handled here.
        endReplay();

        Controller controller = action.getController();
        Object currentView = getCurrentView(navigationContext);

        // réponse à une confirmation en attente
        ConfirmationHandler answered = takePendingConfirmation(navigationContext, action);
        // After confirmation, the flow returns to the view the action was first submitted from,
        // not the confirmation page now shown.
        if (answered != null && answered.getSourceView() != null) {
            // l'action avait été soumise depuis cette vue
            currentView = answered.getSourceView();
        }

        // confirmation par une page
        ConfirmationHandler confirmationHandler = action.getConfirmationHandler();
        // The answered check stops a loop: the confirmed resubmission of the same action must
        // execute rather than ask again.
        if (answered == null && confirmationHandler != null && confirmationHandler.isChangingNavigationFlow()) {
            return requestConfirmation(navigationContext, action, confirmationHandler, currentView);
        }
        // Only an answer to the warning handler turns off the warning check. An action confirmed
        // through a page still has its warnings checked and may go on to the warnings page.
        boolean warningsConfirmed = answered != null && answered == action.getWarningHandler();
        if (warningsConfirmed) {
            BusinessContext.getCurrentValidationContext().setMustCheckRuleMessage(false);
        }

        TransitionStack transitionStack = navigationContext.getTransitionStack();
        // Copied before any push or unwind so failed() can restore the stack exactly as it was.
        List snapshot = new ArrayList(transitionStack);
        try {
            if (answered == null) {
                // A RuleException from the page's controller stops the action before it runs and
                // is reported like one raised by the action.
                warnExitingView(navigationContext, action);
            }
            fireControllerEvent(controller, BEFORE_ACTION_EXECUTE, action);
            Object outcome = action.execute();

            // avertissements à confirmer
            WarningHandler warningHandler = action.getWarningHandler();
            ValidationContext validationContext = BusinessContext.getCurrentValidationContext();
            // Without a warning handler, warnings left in the validation context do not stop the
            // flow.
            if (warningHandler != null && validationContext.containsErrorsOrWarningsAndMustCare()) {
                return requestWarningsConfirmation(session, navigationContext, action, warningHandler, currentView);
            }

            // retour de la page de confirmation ou d'avertissements vers la vue d'où l'action avait été soumise
            Object view = outcome;
            if (answered != null) {
                Transition subflowTransition = answered.getTransition();
                if (subflowTransition != null) {
                    // Removes the warnings-page transition and anything above it, so going back
                    // skips the confirmation page.
                    unwindTo(transitionStack, subflowTransition);
                }
                // A confirmed action with no outcome returns to its source view instead of leaving
                // the confirmation page displayed.
                if (view == null) {
                    view = currentView;
                }
                answered.reset();
            } else {
                // une confirmation demandée par une autre action, restée sans réponse, est abandonnée
                discardPendingConfirmation(navigationContext);
            }

            // Receives the raw outcome rather than the view, so a confirmed action with a null
            // outcome pushes no transition even though it returns to its source view.
            Transition transition = applyFlowType(session, navigationContext, action, outcome, currentView);
            fireControllerEvent(controller, AFTER_ACTION_EXECUTE, action);
            selectView(navigationContext, view);
            fireNavigationEvent(NavigationEvent.ACTION_PROCESSED, navigationContext, action, transition, view);
            return view;

        } catch (SessionNotAliveException e) {
            // Rethrown untouched, ahead of the broader catches: the stack is not restored and no
            // failure event is fired.
            throw e;
        } catch (RuleException e) {
            LOGGER.debug("Action {} interrompue par des règles", action, e);
            failed(navigationContext, snapshot, action, answered);
            RuleReport report = e.getReport();
            Messenger messenger = session == null ? null : session.getMessenger();
            if (messenger != null && report != null) {
                messenger.addRuleReport(report);
            }
            // A null return selects no view, so the current page stays displayed with the rule
            // messages.
            return null;
        } catch (OrionRuntimeException e) {
            LOGGER.error("Échec de l'action {} : {}", action, e.getMessage(), e);
            failed(navigationContext, snapshot, action, answered);
            Messenger messenger = session == null ? null : session.getMessenger();
            if (messenger != null && e.getMessage() != null) {
                messenger.addMessage(new InternalMessage(e.getMessage(), MessageSeverity.ERROR));
            }
            // The message is added only when the exception has one; otherwise the failure is only
            // logged.
            return null;
        } catch (Exception e) {
            failed(navigationContext, snapshot, action, answered);
            throw e;
        }
    }

    /**
     * Rétablit la pile de transitions après l'échec d'une action, remet en attente l'action qui répondait à une
     * confirmation et prévient les écouteurs de son contrôleur.
     */
    private void failed(NavigationContext navigationContext, List snapshot, Action action,
            ConfirmationHandler answered) {
        TransitionStack transitionStack = navigationContext.getTransitionStack();
        // Restored in place because the context holds this stack instance; assigning a new list
        // would not reach it.
        transitionStack.clear();
        transitionStack.addAll(snapshot);
        if (answered != null) {
            // Puts the answered action back under the key so it can be submitted again as a
            // confirmation.
            navigationContext.getStates().put(ConfirmationHandler.PENDING_ACTION_KEY, action);
        }
        Controller controller = action.getController();
        try {
            // A listener failure is logged and swallowed so it cannot replace the exception being
            // handled.
            fireControllerEvent(controller, ACTION_EXECUTE_FAILURE, action);
        } catch (Exception e) {
            LOGGER.error("Échec de la notification de l'échec de l'action {}", action, e);
        }
    }

    /**
     * Si l'action soumise est celle qui attend une confirmation dans le contexte, elle est confirmée : elle est
     * retirée du contexte et son gestionnaire en attente est rendu. Une confirmation attendue par une autre action est
     * laissée en place (une {@link fr.quanenix.agriculture.orion.action.navigation.CancelAction} la traite) ; elle est
     * abandonnée après l'exécution réussie de l'action soumise.
     */
    private ConfirmationHandler takePendingConfirmation(NavigationContext navigationContext, Action action) {
        Map states = navigationContext.getStates();
        Object pending = states.get(ConfirmationHandler.PENDING_ACTION_KEY);
        // Anything other than an Action under the key is ignored and left in place.
        if (!(pending instanceof Action)) {
            return null;
        }
        Action pendingAction = (Action) pending;
        ConfirmationHandler handler = getPendingHandler(pendingAction);
        if (handler == null) {
            // A stale entry whose handlers are no longer pending is cleared, and the action runs
            // as a fresh submission.
            states.remove(ConfirmationHandler.PENDING_ACTION_KEY);
            return null;
        }
        // Identity is checked first, then equals, so an equal action instance rebuilt for the
        // request still counts as the confirmation.
        if (pendingAction != action && !pendingAction.equals(action)) {
            // A different action leaves the entry in place; it is abandoned only if this action
            // succeeds.
            return null;
        }
        states.remove(ConfirmationHandler.PENDING_ACTION_KEY);
        LOGGER.debug("Confirmation reçue pour l'action {}", action);
        // le gestionnaire est celui de l'action soumise (même instance ou action égale)
        ConfirmationHandler actionHandler = handler instanceof WarningHandler ? action.getWarningHandler()
                : action.getConfirmationHandler();
        // For an equal but distinct action, its own handler takes over the pending state, source
        // view and transition, and the stored handler is reset. Later unwinding and reset then act
        // on the submitted action's handler.
        if (actionHandler != null && actionHandler != handler) {
            actionHandler.setPending(true);
            actionHandler.setSourceView(handler.getSourceView());
            actionHandler.setTransition(handler.getTransition());
            handler.reset();
            return actionHandler;
        }
        return handler;
    }

    /**
     * Abandonne la confirmation attendue dans le contexte, s'il y en a une.
     */
    private void discardPendingConfirmation(NavigationContext navigationContext) {
        Object pending = navigationContext.getStates().remove(ConfirmationHandler.PENDING_ACTION_KEY);
        if (pending instanceof Action) {
            LOGGER.debug("Confirmation abandonnée pour l'action {}", pending);
            ConfirmationHandler handler = getPendingHandler((Action) pending);
            if (handler != null) {
                handler.reset();
            }
        }
    }

    /**
     * The warning handler is checked first, so when both are pending the warnings confirmation is
     * the one answered.
     */
    private static ConfirmationHandler getPendingHandler(Action action) {
        if (action.getWarningHandler() != null && action.getWarningHandler().isPending()) {
            return action.getWarningHandler();
        }
        if (action.getConfirmationHandler() != null && action.getConfirmationHandler().isPending()) {
            return action.getConfirmationHandler();
        }
        return null;
    }

    /**
     * Met l'action en attente de confirmation et sélectionne la page de confirmation.
     */
    private Object requestConfirmation(NavigationContext navigationContext, Action action,
            ConfirmationHandler confirmationHandler, Object currentView) {
        // Only one action per context waits for confirmation; an earlier one is abandoned and its
        // handler reset.
        discardPendingConfirmation(navigationContext);
        confirmationHandler.setPending(true);
        confirmationHandler.setSourceView(currentView);
        // A page confirmation pushes no transition, so there is nothing to unwind when it is
        // answered.
        confirmationHandler.setTransition(null);
        navigationContext.getStates().put(ConfirmationHandler.PENDING_ACTION_KEY, action);
        String outcome = confirmationHandler.getOutcome();
        selectView(navigationContext, outcome);
        fireNavigationEvent(NavigationEvent.CONFIRMATION_REQUESTED, navigationContext, action, null, outcome);
        return outcome;
    }

    /**
     * Donne les avertissements au Messenger, empile le sous-flux vers la page d'avertissements et met l'action en
     * attente de leur confirmation.
     */
    private Object requestWarningsConfirmation(ApplicationSession session, NavigationContext navigationContext,
            Action action, WarningHandler warningHandler, Object currentView) throws Exception {
        ValidationContext validationContext = BusinessContext.getCurrentValidationContext();
        RuleReport report = validationContext.getRuleReport();
        Messenger messenger = session == null ? null : session.getMessenger();
        if (messenger != null && report != null) {
            // Given to the Messenger now because processAction cleans the validation context once
            // this returns.
            messenger.addRuleReport(report);
        }
        String outcome = warningHandler.getOutcome();
        Controller controller = action.getController();
        Transition transition = new Transition(action, controller,
                controller == null ? null : controller.getSelection());
        transition.setSourceView(currentView);
        transition.setTargetView(outcome);
        transition.setStep(createStep(session, action));
        // May first pop an earlier transition started by the same controller, as for any push.
        pushTransition(navigationContext, transition);

        // Runs after the push so any previous pending action is abandoned before this one is
        // stored.
        discardPendingConfirmation(navigationContext);
        warningHandler.setPending(true);
        warningHandler.setSourceView(currentView);
        warningHandler.setTransition(transition);
        navigationContext.getStates().put(ConfirmationHandler.PENDING_ACTION_KEY, action);

        // The action did run, so its listeners get the after event even though its outcome is
        // replaced by the warnings page.
        fireControllerEvent(controller, AFTER_ACTION_EXECUTE, action);
        selectView(navigationContext, outcome);
        fireNavigationEvent(NavigationEvent.WARNINGS_TO_CONFIRM, navigationContext, action, transition, outcome);
        return outcome;
    }

    /**
     * Prévient le contrôleur de la page qu'elle va être quittée, lorsque l'action crée une transition vers une vue
     * donnée. Le contrôleur peut refuser en levant une {@link RuleException} (modifications non enregistrées).
     */
    private void warnExitingView(NavigationContext navigationContext, Action action) throws Exception {
        Object outcome = action.getOutcome();
        // An empty outcome counts as null: the view stays, so the page is not told it is being
        // left.
        if (outcome == null || "".equals(outcome) || !action.createsTransition()) {
            return;
        }
        Controller target = navigationContext.getCurrentPageController();
        if (target == null) {
            // Without a page controller, the root of the action controller's container chain is
            // warned instead.
            target = getRootController(action.getController());
        }
        if (target != null) {
            target.processControllerEvent(new ControllerEvent(target, EXITING_VIEW, action));
        }
    }

    /**
     * Applique le type de flux de l'action et empile sa transition si elle en crée une et quitte la vue courante.
     *
     * @return la transition empilée, ou null.
     */
    private Transition applyFlowType(ApplicationSession session, NavigationContext navigationContext, Action action,
            Object outcome, Object currentView) {
        FlowType flowType = action.getFlowType();
        if (flowType == null) {
            // A null flow type behaves as CONTINUE_FLOW.
            flowType = FlowType.CONTINUE_FLOW;
        }
        TransitionStack transitionStack = navigationContext.getTransitionStack();
        switch (flowType) {
        case START_FLOW:
            // START_FLOW falls through to the push, so the new transition becomes the only entry.
            transitionStack.clear();
            break;
        case EXIT_FLOW:
            transitionStack.clear();
            // EXIT_FLOW empties the stack, drops the pending entry and pushes nothing, even when
            // the action creates a transition.
            navigationContext.getStates().remove(ConfirmationHandler.PENDING_ACTION_KEY);
            return null;
        default:
            break;
        }
        if (!action.createsTransition() || outcome == null || "".equals(outcome)) {
            // pas de transition, ou l'action laisse la vue courante affichée
            return null;
        }
        Transition transition = action.getTransition();
        if (transition == null) {
            return null;
        }
        // Fields already set on the action's transition are kept; only missing ones are filled in.
        if (transition.getAction() == null) {
            transition.setAction(action);
        }
        if (transition.getSourceView() == null) {
            transition.setSourceView(currentView);
        }
        if (transition.getTargetView() == null) {
            transition.setTargetView(outcome);
        }
        if (transition.getStep() == null) {
            transition.setStep(createStep(session, action));
        }
        pushTransition(navigationContext, transition);
        return transition;
    }

    /**
     * Empile une transition : la transition précédente partie du même contrôleur, et celles empilées au-dessus
     * d'elle, sont d'abord dépilées (on revient dans le flux à ce contrôleur). La transition est ajoutée à
     * l'historique.
     */
    private void pushTransition(NavigationContext navigationContext, Transition transition) {
        TransitionStack transitionStack = navigationContext.getTransitionStack();
        Controller sourceController = transition.getSelectedController();
        // A transition without a selected controller is pushed without unwinding anything.
        if (sourceController != null) {
            int position = -1;
            // Searches from the top, so the most recent transition from the same controller is the
            // one found.
            for (int i = transitionStack.size() - 1; i >= 0; i--) {
                Controller stacked = ((Transition) transitionStack.get(i)).getSelectedController();
                if (stacked != null && stacked.equals(sourceController)) {
                    position = i;
                    break;
                }
            }
            // Example: stack [A, B, C] with B from the same controller gives position 1, so C and
            // B are popped and the push gives [A, new].
            while (position >= 0 && transitionStack.size() > position) {
                transitionStack.pop();
            }
        }
        transitionStack.push(transition);
        History history = navigationContext.getHistory();
        if (history != null) {
            // Every push is recorded, including transitions later unwound from the stack.
            history.add(transition);
        }
        LOGGER.debug("Transition empilée dans {} : {}", navigationContext.getName(), transition);
    }

    /**
     * Dépile la transition donnée et celles au-dessus d'elle, si elle est encore dans la pile.
     */
    private static boolean unwindTo(TransitionStack transitionStack, Transition transition) {
        int index = indexOf(transitionStack, transition);
        if (index < 0) {
            return false;
        }
        // Pops the target itself too: an index of 2 on a stack of 4 leaves 2 entries.
        while (transitionStack.size() > index) {
            transitionStack.pop();
        }
        return true;
    }

    private static int indexOf(TransitionStack transitionStack, Transition transition) {
        for (int i = transitionStack.size() - 1; i >= 0; i--) {
            // Compared by identity, so an equal but distinct transition is not taken for this one.
            if (transitionStack.get(i) == transition) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Crée l'étape de navigation d'une transition par la fabrique d'étapes de l'application (à défaut
     * {@link DefaultStepFactory}), avec l'action et son libellé.
     */
    private Step createStep(ApplicationSession session, Action action) {
        StepFactory stepFactory = null;
        Application application = session == null ? null : session.getApplication();
        if (application != null) {
            try {
                Factory factory = application.getFactory(StepFactory.class.getName());
                if (factory instanceof StepFactory) {
                    stepFactory = (StepFactory) factory;
                }
            } catch (RuntimeException e) {
                // A missing or failing factory lookup is logged at debug level only, and
                // DefaultStepFactory is used instead.
                LOGGER.debug("Pas de fabrique d'étapes : {}", e.toString());
            }
        }
        if (stepFactory == null) {
            stepFactory = new DefaultStepFactory();
        }
        Step step = stepFactory.createStep();
        if (step != null) {
            step.setAction(action);
            step.setLabel(action.getLabel());
            step.setShortLabel(action.getLabel());
        }
        return step;
    }

    // ------------------------------------------------------------------------
    // Rejeu
    // ------------------------------------------------------------------------

    /**
     * Rejoue une transition de la pile (historique) : les transitions empilées au-dessus d'elle sont dépilées (elle
     * est empilée si elle n'est plus dans la pile), son action est exécutée de nouveau, marquée "replaying", si elle
     * est rejouable, et la vue où menait la transition est rendue (celle de l'action rejouée si elle en donne une).
     * La vue n'est pas sélectionnée ici : l'action qui demande le rejeu la rend au gestionnaire.
     */
    @Override
    public synchronized Object replayTransition(Transition transition) throws Exception {
        if (transition == null) {
            throw new IllegalArgumentException("Aucune transition à rejouer");
        }
        Action action = transition.getAction();
        ApplicationSession session = action == null ? applicationSession : resolveApplicationSession(action);
        NavigationContext navigationContext = getActiveNavigationContext(session);
        TransitionStack transitionStack = navigationContext.getTransitionStack();
        int index = indexOf(transitionStack, transition);
        if (index >= 0) {
            // Unlike unwindTo, this keeps the replayed transition on top: replaying B in [A, B, C]
            // leaves [A, B].
            while (transitionStack.size() > index + 1) {
                transitionStack.pop();
            }
        } else {
            // A transition no longer in the stack is pushed, which can unwind an earlier one from
            // the same controller.
            pushTransition(navigationContext, transition);
        }
        // The target view is preferred; the source view is used only when no target was recorded.
        Object view = transition.getTargetView() != null ? transition.getTargetView() : transition.getSourceView();
        if (action != null && action.isReplayable()) {
            // Clears the flag on any previous replay so only one action is marked as replaying at
            // a time.
            endReplay();
            action.setReplaying(true);
            replayedAction = action;
            // Runs outside processAction, so there is no validation-context cleanup, no controller
            // events and no confirmation handling, and exceptions propagate.
            Object outcome = action.execute();
            if (outcome != null) {
                view = outcome;
            }
        }
        fireNavigationEvent(NavigationEvent.TRANSITION_REPLAYED, navigationContext, action, transition, view);
        return view;
    }

    /** Termine le rejeu précédent. */
    private void endReplay() {
        if (replayedAction != null) {
            replayedAction.setReplaying(false);
            replayedAction = null;
        }
    }

    // ------------------------------------------------------------------------
    // Vues
    // ------------------------------------------------------------------------

    /**
     * Sélectionne la vue donnée par le sélecteur de vues et la retient comme dernière vue du contexte. Une vue nulle
     * laisse la vue courante affichée.
     */
    private void selectView(NavigationContext navigationContext, Object view) {
        if (view == null) {
            return;
        }
        // The last view is recorded even when no selector is set, so getCurrentView can still fall
        // back on it.
        if (navigationContext instanceof HttpNavigationContext) {
            ((HttpNavigationContext) navigationContext).setLastView(view);
        }
        if (viewSelector != null) {
            viewSelector.selectView(view);
        } else {
            LOGGER.debug("Pas de sélecteur de vues : vue {} non sélectionnée", view);
        }
    }

    /**
     * @return la vue affichée dans le contexte : le chemin de la page du contrôleur de page courant, à défaut la
     *         dernière vue sélectionnée dans ce contexte.
     */
    private static Object getCurrentView(NavigationContext navigationContext) {
        PageController pageController = navigationContext.getCurrentPageController();
        // The page path of the current page controller takes precedence over the last selected
        // view.
        if (pageController != null && pageController.getView() instanceof PageView) {
            String pagePath = ((PageView) pageController.getView()).getPagePath();
            if (pagePath != null) {
                return pagePath;
            }
        }
        if (navigationContext instanceof HttpNavigationContext) {
            return ((HttpNavigationContext) navigationContext).getLastView();
        }
        return null;
    }

    @Override
    public ViewSelector getViewSelector() {
        return viewSelector;
    }

    @Override
    public void setViewSelector(ViewSelector viewSelector) {
        this.viewSelector = viewSelector;
    }

    // ------------------------------------------------------------------------
    // Contextes de navigation
    // ------------------------------------------------------------------------

    /**
     * @return le contexte de navigation actif de la session ; s'il n'y en a pas (hors requête HTTP), un contexte est
     *         créé, enregistré et rendu actif.
     */
    private NavigationContext getActiveNavigationContext(ApplicationSession session) {
        NavigationContext navigationContext = null;
        String activeName = null;
        if (session != null) {
            activeName = session.getActiveNavigationContextName();
            // When the session uses another manager, that session's current context is used
            // instead of this map.
            if (session.getNavigationFlowManager() == this || session.getNavigationFlowManager() == null) {
                navigationContext = activeName == null ? null : getNavigationContext(activeName);
            } else {
                navigationContext = session.getCurrentNavigationContext();
            }
        }
        if (navigationContext == null) {
            // An active name not registered here is reused, so the name the session holds stays
            // valid.
            navigationContext = activeName == null ? createNavigationContext() : createNavigationContext(activeName);
            addNavigationContext(navigationContext.getName(), navigationContext);
            if (session != null) {
                session.setActiveNavigationContextName(navigationContext.getName());
            }
        }
        return navigationContext;
    }

    @Override
    public NavigationContext getNavigationContext(String navigationContextName) {
        if (navigationContextName == null) {
            return null;
        }
        return navigationContexts.get(navigationContextName);
    }

    @Override
    public Map getNavigationContexts() {
        // Returns the live concurrent map, not a copy.
        return navigationContexts;
    }

    @Override
    public void removeNavigationContext(String navigationContextName) {
        if (navigationContextName != null) {
            navigationContexts.remove(navigationContextName);
        }
    }

    @Override
    public void addNavigationContext(String navigationContextName, NavigationContext navigationContext) {
        if (navigationContextName == null || navigationContext == null) {
            throw new IllegalArgumentException("Nom et contexte de navigation obligatoires");
        }
        navigationContexts.put(navigationContextName, navigationContext);
    }

    /**
     * Crée (sans l'enregistrer) un contexte de navigation de nom unique dans la session.
     */
    @Override
    public NavigationContext createNavigationContext() {
        String name;
        do {
            name = NAVIGATION_CONTEXT_PREFIX + navigationContextSequence.incrementAndGet();
        } while (navigationContexts.containsKey(name));
        return new HttpNavigationContext(name);
    }

    /**
     * Crée (sans l'enregistrer) un contexte de navigation du nom donné, ou d'un nom unique si le nom est null.
     */
    @Override
    public NavigationContext createNavigationContext(String navigationContext) {
        if (navigationContext == null) {
            return createNavigationContext();
        }
        // A given name is not checked against registered contexts; addNavigationContext would
        // replace an existing one.
        return new HttpNavigationContext(navigationContext);
    }

    // ------------------------------------------------------------------------
    // Événements
    // ------------------------------------------------------------------------

    @Override
    public void addNavigationListener(NavigationListener navigationListener) {
        if (navigationListener != null) {
            navigationListeners.add(navigationListener);
        }
    }

    private void fireNavigationEvent(String type, NavigationContext navigationContext, Action action,
            Transition transition, Object view) {
        // Skips building the event when no listener is registered.
        if (navigationListeners.isEmpty()) {
            return;
        }
        NavigationEvent event = new NavigationEvent(this, type, navigationContext, action, transition, view);
        for (NavigationListener navigationListener : navigationListeners) {
            try {
                navigationListener.processNavigationEvent(event);
            } catch (RuntimeException e) {
                // A failing listener is logged so the others still receive the event and the
                // action's result stands.
                LOGGER.error("Échec de l'écouteur de navigation {} sur {}", navigationListener, event, e);
            }
        }
    }

    private static void fireControllerEvent(Controller controller, String type, Action action) throws Exception {
        if (controller != null) {
            // Exceptions from controller listeners propagate, so a RuleException here aborts the
            // action like one from execute.
            controller.fireControllerEvent(new ControllerEvent(controller, type, action));
        }
    }

    private static Controller getRootController(Controller controller) {
        Controller root = controller;
        // Stops at a controller that contains itself, which would otherwise loop forever.
        while (root != null && root.getContainer() != null && root.getContainer() != root) {
            root = root.getContainer();
        }
        return root;
    }

    // ------------------------------------------------------------------------
    // Session
    // ------------------------------------------------------------------------

    private ApplicationSession resolveApplicationSession(Action action) {
        // Resolution order is this manager's own session, then the action controller's session,
        // then the current context's session; the result may be null.
        if (applicationSession != null) {
            return applicationSession;
        }
        Controller controller = action.getController();
        if (controller != null && controller.getApplicationSession() != null) {
            return controller.getApplicationSession();
        }
        Context context = Context.getCurrentContext();
        return context == null ? null : context.getApplicationSession();
    }

    @Override
    public ApplicationSession getApplicationSession() {
        return applicationSession;
    }

    @Override
    public void setApplicationSession(ApplicationSession applicationSession) {
        this.applicationSession = applicationSession;
    }

    @Override
    public void setBeanName(String name) {
        this.beanName = name;
    }

    public String getBeanName() {
        return beanName;
    }

    /**
     * @return les écouteurs de navigation enregistrés.
     */
    public Collection<NavigationListener> getNavigationListeners() {
        return navigationListeners;
    }

}

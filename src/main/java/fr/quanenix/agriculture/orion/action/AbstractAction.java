package fr.quanenix.agriculture.orion.action;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelHolder;
import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.controller.BaseController;
import fr.quanenix.agriculture.orion.navigation.ConfirmationHandler;
import fr.quanenix.agriculture.orion.navigation.FlowType;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.Transition;
import fr.quanenix.agriculture.orion.navigation.TransitionStack;
import fr.quanenix.agriculture.orion.navigation.WarningHandler;
import fr.quanenix.agriculture.orion.view.ScriptManager;
import fr.quanenix.agriculture.orion.view.helper.ViewHelper;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base des actions Orion.
 * <p>
 * Une action est attachée à un contrôleur ; elle est exécutée par le
 * {@link fr.quanenix.agriculture.orion.navigation.NavigationFlowManager}, qui traite ses gestionnaires de confirmation
 * et d'avertissements, appelle {@link #execute()}, empile sa {@link #getTransition() transition} si elle en crée une
 * ({@link #createsTransition()}), applique son {@link #getFlowType() type de flux} et sélectionne la vue rendue par
 * {@link #execute()}.
 * <p>
 * Par défaut, {@link #execute()} ne fait rien d'autre que rendre l'{@link #getOutcome() outcome} de l'action : les
 * sous-classes envoient leurs événements au contrôleur puis appellent {@code super.execute()}.
 * <p>
 * Deux actions sont égales si elles sont de la même classe et ont le même identifiant et le même outcome : un
 * composant d'action ne l'ajoute ainsi qu'une fois à son contrôleur.
 */
public abstract class AbstractAction implements Action, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractAction.class);

    /** Contrôleur de l'action. */
    private Controller controller;

    /** Identifiant de l'action (celui du composant qui la porte). */
    private String id;

    private String label;

    private String icon;

    private String tooltip;

    /** Vue sélectionnée après l'exécution : outcome JSF, identifiant de vue ou objet vue ; null pour rester sur la vue. */
    private Object outcome;

    /**
     * A new action is enabled and rendered until configured otherwise.
     */
    private boolean disabled = false;

    private boolean rendered = true;

    /** Vrai pendant le rejeu d'une transition créée par cette action. */
    private boolean replaying = false;

    private ConfirmationHandler confirmationHandler;

    private WarningHandler warningHandler;

    // ------------------------------------------------------------------------
    // Exécution et navigation
    // ------------------------------------------------------------------------

    /**
     * Traitement de l'action ; les sous-classes le complètent et appellent cette méthode pour rendre l'outcome.
     *
     * @return l'outcome de l'action (vue à sélectionner), null pour rester sur la vue courante.
     */
    @Override
    public Object execute() throws Exception {
        // Subclasses do their work first, then call this so the configured outcome is still
        // returned.
        return getOutcome();
    }

    /**
     * Par défaut, une action crée une transition.
     */
    @Override
    public boolean createsTransition() {
        // Subclasses that only show something override this to return false, as ShowFileAction
        // does.
        return true;
    }

    /**
     * Construit la transition de l'action : l'action, son contrôleur (contrôleur sélectionné) et une copie de la
     * sélection de ce contrôleur, que la vue d'arrivée lira comme objet courant.
     */
    @Override
    public Transition getTransition() {
        Controller currentController = getController();
        Collection selection = null;
        if (currentController != null) {
            selection = currentController.getSelection();
        }
        // With no controller, both the controller and the selection of the transition are null.
        return new Transition(this, currentController, selection);
    }

    /**
     * Par défaut, une action reste dans le flux de navigation courant.
     */
    @Override
    public FlowType getFlowType() {
        return FlowType.CONTINUE_FLOW;
    }

    /**
     * Par défaut, une action n'est pas rejouée lors du rejeu de sa transition : seule la vue est de nouveau
     * sélectionnée.
     */
    @Override
    public boolean isReplayable() {
        return false;
    }

    @Override
    public boolean isReplaying() {
        return replaying;
    }

    @Override
    public void setReplaying(boolean b) {
        this.replaying = b;
    }

    // ------------------------------------------------------------------------
    // Contrôleurs et contextes
    // ------------------------------------------------------------------------

    @Override
    public Controller getController() {
        return controller;
    }

    @Override
    public void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * @return le contrôleur de l'action en tant que {@link BaseController} : le contrôleur lui-même, ou à défaut son
     *         premier parent de ce type ; null si aucun.
     */
    public BaseController getBaseController() {
        Controller currentController = getController();
        if (currentController == null) {
            return null;
        }
        if (currentController instanceof BaseController) {
            return (BaseController) currentController;
        }
        // The parent lookup may give null, which the cast passes through.
        return (BaseController) currentController.findParentController(BaseController.class);
    }

    /**
     * @return le contexte de navigation du contrôleur de l'action, à défaut le contexte courant de la session.
     */
    public NavigationContext getNavigationContext() {
        NavigationContext navigationContext = null;
        Controller currentController = getController();
        if (currentController != null) {
            navigationContext = currentController.getNavigationContext();
        }
        // Falls back to the session only when there is no controller or it has no navigation
        // context.
        if (navigationContext == null) {
            ApplicationSession applicationSession = getApplicationSession();
            if (applicationSession != null) {
                navigationContext = applicationSession.getCurrentNavigationContext();
            }
        }
        return navigationContext;
    }

    /**
     * @return la session applicative du contrôleur de l'action, à défaut celle du contexte d'exécution courant.
     */
    protected ApplicationSession getApplicationSession() {
        Controller currentController = getController();
        // Null only when neither the controller nor the current execution context gives a session.
        if (currentController != null && currentController.getApplicationSession() != null) {
            return currentController.getApplicationSession();
        }
        Context context = Context.getCurrentContext();
        return context == null ? null : context.getApplicationSession();
    }

    /**
     * Trouve un contrôleur par son nom : bean du noyau de ce nom, sinon variable résolue par la couche de vue (EL),
     * sinon contrôleur de ce nom dans l'arbre des contrôleurs de la page.
     *
     * @param name le nom du contrôleur
     * @return le contrôleur, null si aucun ne porte ce nom.
     */
    public Controller findController(String name) {
        if (name == null) {
            return null;
        }
        // le noyau
        Kernel kernel = getKernel();
        // Order matters: a kernel bean wins over an EL variable of the same name, which wins over
        // the controller tree. The try covers both containsBean and getBean, so a failing kernel
        // only logs at debug and lets the search go on.
        try {
            if (kernel != null && kernel.containsBean(name)) {
                Object bean = kernel.getBean(name);
                // A bean of that name that is not a Controller does not stop the search.
                if (bean instanceof Controller) {
                    return (Controller) bean;
                }
            }
        } catch (RuntimeException e) {
            // par exemple un bean de portée "session" hors requête HTTP
            LOGGER.debug("Contrôleur {} non obtenu du noyau : {}", name, e.toString());
        }
        // la couche de vue (EL)
        try {
            // Resolution failures are logged at debug and the search falls through to the
            // controller tree.
            Object resolved = ViewHelper.resolve(name);
            if (resolved instanceof Controller) {
                return (Controller) resolved;
            }
        } catch (RuntimeException e) {
            LOGGER.debug("Contrôleur {} non résolu par la couche de vue : {}", name, e.toString());
        }
        // l'arbre des contrôleurs
        Controller root = getRootController();
        // Depth-first; the first match in the iteration order of each children map is returned.
        return findInTree(root, name);
    }

    /**
     * Ajoute un script à exécuter par le navigateur lors du prochain rendu.
     *
     * @param script le code JavaScript
     */
    public void addScript(String script) {
        ApplicationSession applicationSession = getApplicationSession();
        ScriptManager scriptManager = applicationSession == null ? null : applicationSession.getScriptManager();
        // Without a script manager the script is dropped with only a warning; no exception reaches
        // the caller.
        if (scriptManager == null) {
            LOGGER.warn("Aucun gestionnaire de scripts : script de l'action {} ignoré", this);
            return;
        }
        scriptManager.addScript(script);
    }

    /**
     * Dépile la transition donnée et celles empilées au-dessus d'elle, si elle est encore dans la pile.
     *
     * @return vrai si la transition a été trouvée et dépilée.
     */
    protected static boolean unwindTo(TransitionStack transitionStack, Transition transition) {
        if (transitionStack == null || transition == null) {
            return false;
        }
        int index = -1;
        // Searches from the top of the stack down and compares by identity, so the most recent
        // occurrence is found and an equal but distinct transition never matches.
        for (int i = transitionStack.size() - 1; i >= 0; i--) {
            if (transitionStack.get(i) == transition) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return false;
        }
        // Pops down to the found index included; with size 5 and the transition at index 2, three
        // pops remove indices 4, 3 and 2 and leave size 2.
        while (transitionStack.size() > index) {
            transitionStack.pop();
        }
        return true;
    }

    /**
     * Kernel of the current context first, then that of the session's application, then the global
     * KernelHolder one.
     */
    private Kernel getKernel() {
        Context context = Context.getCurrentContext();
        if (context != null && context.getKernel() != null) {
            return context.getKernel();
        }
        ApplicationSession applicationSession = getApplicationSession();
        if (applicationSession != null) {
            Application application = applicationSession.getApplication();
            if (application != null && application.getKernel() != null) {
                return application.getKernel();
            }
        }
        return KernelHolder.getKernel();
    }

    /**
     * Prefers the page controller of the navigation context; otherwise climbs the containers from
     * the action's controller.
     */
    private Controller getRootController() {
        NavigationContext navigationContext = getNavigationContext();
        if (navigationContext != null && navigationContext.getCurrentPageController() != null) {
            return navigationContext.getCurrentPageController();
        }
        Controller root = getController();
        // The "!= root" test stops a controller that is its own container from looping forever.
        while (root != null && root.getContainer() != null && root.getContainer() != root) {
            root = root.getContainer();
        }
        return root;
    }

    /**
     * Name is never null here: findController returns early on a null name.
     */
    private static Controller findInTree(Controller controller, String name) {
        if (controller == null) {
            return null;
        }
        if (name.equals(controller.getName())) {
            return controller;
        }
        Map children = controller.getControllers();
        if (children != null) {
            for (Iterator iterator = children.values().iterator(); iterator.hasNext();) {
                Controller found = findInTree((Controller) iterator.next(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------
    // Propriétés
    // ------------------------------------------------------------------------

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getTooltip() {
        return tooltip;
    }

    @Override
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public Object getOutcome() {
        return outcome;
    }

    @Override
    public void setOutcome(Object outcome) {
        this.outcome = outcome;
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public boolean isRendered() {
        return rendered;
    }

    @Override
    public void setRendered(boolean isRendered) {
        this.rendered = isRendered;
    }

    @Override
    public ConfirmationHandler getConfirmationHandler() {
        return confirmationHandler;
    }

    @Override
    public void setConfirmationHandler(ConfirmationHandler confirmationHandler) {
        this.confirmationHandler = confirmationHandler;
    }

    @Override
    public WarningHandler getWarningHandler() {
        return warningHandler;
    }

    @Override
    public void setWarningHandler(WarningHandler warningHandler) {
        this.warningHandler = warningHandler;
    }

    // ------------------------------------------------------------------------
    // Égalité
    // ------------------------------------------------------------------------

    /**
     * Égalité selon la classe, l'identifiant et l'outcome.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Comparing classes rather than using instanceof keeps equals symmetric between
        // subclasses; label, icon, tooltip and handlers take no part in equality.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        AbstractAction action = (AbstractAction) other;
        return Objects.equals(id, action.id) && Objects.equals(outcome, action.outcome);
    }

    @Override
    public int hashCode() {
        // Hashes the class name with the same fields as equals, so equal actions always share a
        // hash.
        return Objects.hash(getClass().getName(), id, outcome);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", outcome=" + outcome + "]";
    }

}

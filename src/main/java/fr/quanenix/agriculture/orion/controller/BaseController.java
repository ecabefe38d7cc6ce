package fr.quanenix.agriculture.orion.controller;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.Model;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.View;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.datatransfer.BusinessTransfer;
import fr.quanenix.agriculture.orion.datatransfer.Clipboard;
import fr.quanenix.agriculture.orion.datatransfer.Transfer;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.ControllerListener;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.factory.StepFactory;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.Step;
import fr.quanenix.agriculture.orion.navigation.Transition;
import fr.quanenix.agriculture.orion.navigation.TransitionStack;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.MenuView;
import fr.quanenix.agriculture.orion.view.ViewNotAvailableException;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base des contrôleurs Orion.
 * <p>
 * Un contrôleur est un bean du noyau (nommé par le noyau, {@link #setBeanName(String)}) qui tient une vue, un modèle
 * et une sélection. Les contrôleurs forment un arbre : le contrôleur de page contient ceux de la page
 * ({@link #addController(Controller)}), chacun pouvant à son tour en contenir d'autres.
 * <p>
 * Les contrôleurs communiquent par {@link ControllerEvent} :
 * <ul>
 * <li>vers le bas (commandes), par {@link #processControllerEvent(ControllerEvent)} : une action, un composant ou un
 * contrôleur demande au contrôleur un traitement ;</li>
 * <li>vers le haut (réponses), par {@link #fireControllerEvent(ControllerEvent)} : le contrôleur annonce ce qu'il vient
 * de faire à ses écouteurs ({@link #addControllerListener(ControllerListener)}) et à son conteneur.</li>
 * </ul>
 * Les commandes sont distribuées aux méthodes protégées que les sous-classes redéfinissent, puis la réponse est
 * annoncée :
 * <table>
 * <tr><th>commande reçue</th><th>traitement</th><th>réponse annoncée</th></tr>
 * <tr><td>"do initialize"</td><td>{@link #initialize()}</td><td>"initialized"</td></tr>
 * <tr><td>"do refresh" (de lui-même ou de son conteneur)</td><td>{@link #refresh()}</td><td>"do refresh"</td></tr>
 * <tr><td>"do save object"</td><td>{@link #save()}</td><td>"object saved"</td></tr>
 * <tr><td>"do save all"</td><td>{@link #saveAll()}</td><td>"object saved"</td></tr>
 * <tr><td>"do delete object"</td><td>{@link #delete()}</td><td>"object deleted"</td></tr>
 * <tr><td>"do copy objectS"</td><td>{@link #copy()}</td><td>"objects copied"</td></tr>
 * <tr><td>"do cut objects"</td><td>{@link #cut()}</td><td>"objects cut"</td></tr>
 * <tr><td>"inspect object"</td><td>{@link #inspect(Object)}</td><td>"object inspected"</td></tr>
 * <tr><td>"exiting view" (de lui-même ou de son conteneur)</td><td>{@link #exit()}</td><td>-</td></tr>
 * <tr><td>"view modified" (de lui-même ou d'un fils)</td><td>{@link #viewModified(Object)}, vue modifiée</td>
 * <td>"view modified"</td></tr>
 * <tr><td>"model updated" (d'un fils)</td><td>vue modifiée</td><td>-</td></tr>
 * <tr><td>"DO_ASSIGNATION"</td><td>{@link #assign(AssignmentDatas)}</td><td>"view modified"</td></tr>
 * <tr><td>"ASSIGNED" (d'un autre contrôleur)</td><td>vue modifiée</td><td>"view modified"</td></tr>
 * <tr><td>"DO_SELECT" / "DO_RESET_SELECTION"</td><td>relecture / remise à zéro de la sélection</td>
 * <td>"object selected"</td></tr>
 * <tr><td>"SAVE_CURRENT_STATE"</td><td>{@link #saveCurrentState()}</td><td>-</td></tr>
 * <tr><td>"UPDATE_LAST_TRANSITION"</td><td>{@link #updateLastTransition()}</td><td>-</td></tr>
 * <tr><td>"SELECT_MENU_ITEM(_FROM_BUSINESS)" / "RESET_MENU_ITEM"</td>
 * <td>{@link #selectMenuItem(String)} / {@link #resetMenuItem(Object)}</td><td>-</td></tr>
 * <tr><td>"goto page"</td><td>{@link #gotoPage(Object)}</td><td>-</td></tr>
 * </table>
 * Les exceptions des traitements (règles, persistance) remontent à l'appelant ; aucune réponse n'est alors annoncée.
 * <p>
 * Pour éviter les boucles entre un contrôleur, ses fils et ses écouteurs (un fils est souvent aussi écouteur de son
 * conteneur), les réponses reçues d'un fils ne sont relayées vers le haut qu'avec ce contrôleur pour source, et celles
 * reçues du conteneur ne sont jamais renvoyées vers lui.
 */
public abstract class BaseController implements Controller, ControllerListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseController.class);

    /** Nom du contrôleur (nom du bean dans le noyau). */
    private String name;

    /** Contrôleur conteneur, null pour la racine (contrôleur de page). */
    private Controller container;

    /** Contrôleurs fils, par nom. */
    private final Map<String, Controller> controllers = new LinkedHashMap<String, Controller>();

    /** Écouteurs des événements annoncés par le contrôleur. */
    private final List<ControllerListener> controllerListeners = new ArrayList<ControllerListener>();

    /** Actions liées au contrôleur par la vue. */
    private final List<Action> actions = new ArrayList<Action>();

    /** Vue du contrôleur. */
    private View view;

    /** Modèle du contrôleur (les sous-classes typées tiennent le leur). */
    private Model model;

    /** Session applicative donnée explicitement (sinon celle du contexte d'exécution courant). */
    private ApplicationSession applicationSession;

    /** Sélection courante du contrôleur (jamais null, modifiable). */
    protected Collection selection = new ArrayList();

    /** Quitter la vue sans demander la confirmation des modifications non enregistrées. */
    private Boolean exitWithoutSave;

    /** Expression de liaison du modèle, construite à la demande. */
    protected BindingExpressionBuffer bindingExpressionBuffer;

    // ------------------------------------------------------------------------
    // Nom, session, contexte
    // ------------------------------------------------------------------------

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        // The cached binding expression embeds the name, so it is dropped here and rebuilt on the
        // next getModelBindingExpression call.
        this.bindingExpressionBuffer = null;
    }

    /**
     * Le nom du bean dans le noyau devient le nom du contrôleur : c'est sous ce nom que la vue le résout.
     */
    @Override
    public void setBeanName(String beanName) {
        setName(beanName);
    }

    /**
     * @return la session donnée au contrôleur, à défaut celle du contexte d'exécution courant ; null hors de tout
     *         contexte.
     */
    @Override
    public ApplicationSession getApplicationSession() {
        // A session given explicitly takes precedence over the one of the current context.
        if (applicationSession != null) {
            return applicationSession;
        }
        Context context = Context.getCurrentContext();
        return context == null ? null : context.getApplicationSession();
    }

    @Override
    public void setApplicationSession(ApplicationSession applicationSession) {
        this.applicationSession = applicationSession;
    }

    /**
     * @return l'application de la session, null hors de tout contexte.
     */
    protected Application getApplication() {
        ApplicationSession session = getApplicationSession();
        return session == null ? null : session.getApplication();
    }

    /**
     * Le contexte de navigation d'un contrôleur est celui de sa page : celui du contrôleur racine de son arbre s'il en
     * a un, sinon le contexte de navigation courant de la session.
     */
    @Override
    public NavigationContext getNavigationContext() {
        Controller root = getRootController();
        // The root is asked only when it is another controller, since asking itself would recurse.
        // A root that is not a BaseController is bypassed and the session's current context is
        // used.
        if (root != this && root instanceof BaseController) {
            return root.getNavigationContext();
        }
        ApplicationSession session = getApplicationSession();
        return session == null ? null : session.getCurrentNavigationContext();
    }

    /**
     * @return le contrôleur racine de l'arbre de ce contrôleur (lui-même s'il n'a pas de conteneur).
     */
    protected Controller getRootController() {
        Controller current = this;
        // The visited set compares by identity, so a cycle in the container chain ends the walk
        // instead of looping, and controllers overriding equals are never confused. With A and B
        // containing each other, a walk starting from A stops back at A.
        Set<Controller> visited = Collections.newSetFromMap(new IdentityHashMap<Controller, Boolean>());
        while (current.getContainer() != null && visited.add(current)) {
            current = current.getContainer();
        }
        return current;
    }

    // ------------------------------------------------------------------------
    // Arbre des contrôleurs, écouteurs, actions
    // ------------------------------------------------------------------------

    @Override
    public Controller getContainer() {
        return container;
    }

    @Override
    public void setContainer(Controller container) {
        // A controller is never its own container. This keeps the root and parent walks and the
        // relay of answers from turning back on the same controller.
        this.container = container == this ? null : container;
    }

    /**
     * Ajoute un contrôleur fils (rangé sous son nom) et devient son conteneur.
     */
    @Override
    public void addController(Controller controller) {
        // Null and the controller itself are ignored, so a controller never becomes its own child.
        if (controller == null || controller == this) {
            return;
        }
        String key = controller.getName();
        if (key == null) {
            // An unnamed child is keyed by class name and identity hash, e.g. "<class>@1b6d3586",
            // so several unnamed children do not overwrite one another. A child named like an
            // earlier one replaces it in the map. The key is not changed if the child is named
            // later.
            key = controller.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(controller));
        }
        synchronized (controllers) {
            controllers.put(key, controller);
        }
        // The container link is set after the child is stored, outside the map lock.
        controller.setContainer(this);
    }

    /**
     * @return les contrôleurs fils, par nom (jamais null).
     */
    @Override
    public Map getControllers() {
        // The live map is returned, not a copy. Changes made through it affect dispatch and
        // isChild.
        return controllers;
    }

    /**
     * @param controllerName
     *            nom du contrôleur fils
     * @return le contrôleur fils de ce nom, null si aucun.
     */
    public Controller getController(String controllerName) {
        return controllers.get(controllerName);
    }

    /**
     * Ajoute un écouteur des événements annoncés par ce contrôleur ; un écouteur déjà inscrit ne l'est pas deux fois.
     */
    @Override
    public void addControllerListener(ControllerListener listener) {
        // Null and self are ignored, so a controller never listens to itself.
        if (listener == null || listener == this) {
            return;
        }
        synchronized (controllerListeners) {
            // Duplicates are detected by identity, not equals, so two distinct listeners that
            // compare equal are both registered.
            for (ControllerListener registered : controllerListeners) {
                if (registered == listener) {
                    return;
                }
            }
            controllerListeners.add(listener);
        }
    }

    /**
     * @param listener
     *            l'écouteur à retirer
     */
    public void removeControllerListener(ControllerListener listener) {
        synchronized (controllerListeners) {
            controllerListeners.remove(listener);
        }
    }

    /**
     * @return les écouteurs inscrits (jamais null).
     */
    @Override
    public Collection getControllerListeners() {
        // The live list is returned; changes made through it affect later announcements.
        return controllerListeners;
    }

    @Override
    public void addAction(Action action) {
        if (action != null) {
            // Null actions are ignored; the same action may be added more than once.
            actions.add(action);
        }
    }

    /**
     * @return la liste (modifiable) des actions liées au contrôleur, jamais null.
     */
    @Override
    public List getActions() {
        return actions;
    }

    /**
     * Cherche le premier conteneur (parent, grand-parent…) du type donné.
     */
    @Override
    public Controller findParentController(Class clazz) {
        if (clazz == null) {
            return null;
        }
        Set<Controller> visited = Collections.newSetFromMap(new IdentityHashMap<Controller, Boolean>());
        Controller current = getContainer();
        while (current != null && visited.add(current)) {
            // isInstance also matches subclasses and implementations. The walk starts at the
            // container, so this controller never matches itself, and a cycle ends it with null.
            if (clazz.isInstance(current)) {
                return current;
            }
            current = current.getContainer();
        }
        return null;
    }

    // ------------------------------------------------------------------------
    // Vue, modèle, sélection
    // ------------------------------------------------------------------------

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    /**
     * @return le modèle du contrôleur.
     */
    public Model getModel() {
        return model;
    }

    /**
     * @param model
     *            le modèle du contrôleur.
     */
    public void setModel(Model model) {
        this.model = model;
    }

    /**
     * @return l'expression de liaison du modèle dans la vue : {@code #{<nom>.model}}.
     */
    public BindingExpressionBuffer getModelBindingExpression() {
        // The expression is built once, from the name at that moment.
        if (bindingExpressionBuffer == null) {
            bindingExpressionBuffer = new BindingExpressionBuffer();
            bindingExpressionBuffer.addElement(getName());
            bindingExpressionBuffer.addElement("model");
        }
        return bindingExpressionBuffer;
    }

    /**
     * @return la sélection courante (modifiable), jamais null.
     */
    @Override
    public Collection getSelection() {
        // The field is protected, so a subclass may set it to null. The getter then returns a new
        // empty list instead of null.
        if (selection == null) {
            selection = new ArrayList();
        }
        return selection;
    }

    /**
     * Remplace la sélection par une copie modifiable de la collection donnée (vide si null).
     */
    @Override
    public void setSelection(Collection selection) {
        // The caller's collection is copied, never kept, so later changes on either side stay
        // separate; null gives an empty selection.
        this.selection = selection == null ? new ArrayList() : new ArrayList(selection);
    }

    /**
     * @return le premier objet de la sélection, null si elle est vide.
     */
    protected Object getFirstSelected() {
        // Null elements are skipped: [null, a] gives a.
        Collection current = getSelection();
        if (current != null) {
            for (Object object : current) {
                if (object != null) {
                    return object;
                }
            }
        }
        return null;
    }

    public Boolean getExitWithoutSave() {
        return exitWithoutSave;
    }

    /**
     * @param exitWithoutSave
     *            vrai pour quitter la vue sans confirmation des modifications non enregistrées.
     */
    public void setExitWithoutSave(Boolean exitWithoutSave) {
        this.exitWithoutSave = exitWithoutSave;
    }

    /**
     * La corbeille rassemble les objets retirés par l'utilisateur (lignes supprimées des listes esclaves) qui doivent
     * être supprimés à l'enregistrement : ceux des contrôleurs fils, que ce contrôleur transmet au DAO.
     *
     * @return une nouvelle pile des objets à supprimer.
     */
    public Stack getTrash() {
        Stack trash = new Stack();
        for (Controller child : new ArrayList<Controller>(controllers.values())) {
            // Trash is gathered recursively from every BaseController descendant into one new
            // stack. This default adds nothing of its own, so a controller without children
            // returns an empty stack.
            if (child instanceof BaseController && child != this) {
                trash.addAll(((BaseController) child).getTrash());
            }
        }
        return trash;
    }

    // ------------------------------------------------------------------------
    // Contextes métier
    // ------------------------------------------------------------------------

    /**
     * Crée un contexte d'appel du DAO, rattaché à la session (session applicative, contexte de sécurité) et portant la
     * pile métier du contexte de navigation (les objets courants des transitions, où le DAO trouve les parents d'un
     * objet à créer).
     *
     * @param contextClass
     *            la classe du contexte ({@link BusinessContext} ou une sous-classe)
     * @return le contexte créé
     */
    public <T extends BusinessContext> T createBusinessContext(Class<T> contextClass) {
        T businessContext;
        try {
            // The context class needs an accessible no-argument constructor. Any failure becomes
            // an OrionRuntimeException naming the class.
            businessContext = contextClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new OrionRuntimeException("Impossible de créer le contexte métier " + contextClass.getName(), e);
        }
        ApplicationSession session = getApplicationSession();
        businessContext.setApplicationSession(session);
        // Without a session the context gets no session and no security context, but it still
        // receives the business stack.
        if (session != null) {
            businessContext.setSecurityContext(session.getSecurityContext());
        }
        businessContext.setStack(getBusinessStack());
        return businessContext;
    }

    /**
     * @return le contexte métier par défaut du contrôleur.
     */
    public BusinessContext getBusinessContext() {
        return createBusinessContext(BusinessContext.class);
    }

    /**
     * @return la pile des objets métier courants des transitions du contexte de navigation (vide sans contexte).
     */
    protected Stack getBusinessStack() {
        NavigationContext navigationContext = getNavigationContext();
        if (navigationContext != null) {
            TransitionStack transitionStack = navigationContext.getTransitionStack();
            if (transitionStack != null) {
                return transitionStack.getBusinessStack();
            }
        }
        // Without a navigation context or transition stack a new empty stack is returned, so
        // callers never get null.
        return new Stack();
    }

    // ------------------------------------------------------------------------
    // Événements
    // ------------------------------------------------------------------------

    /**
     * Annonce un événement : à chaque écouteur inscrit, puis au conteneur s'il n'est pas déjà écouteur.
     */
    @Override
    public void fireControllerEvent(ControllerEvent event) throws Exception {
        if (event == null) {
            return;
        }
        List<ControllerListener> listeners;
        synchronized (controllerListeners) {
            // Listeners are called on a snapshot taken under the lock. A listener may add or
            // remove listeners during delivery without disturbing this loop; one added now only
            // receives later events.
            listeners = new ArrayList<ControllerListener>(controllerListeners);
        }
        LOGGER.trace("{} annonce \"{}\" à {} écouteur(s)", getName(), event.getType(), listeners.size());
        boolean containerNotified = false;
        Controller currentContainer = getContainer();
        for (ControllerListener listener : listeners) {
            // Skipping the event's source is what stops loops. A child relaying "view modified"
            // with itself as source never gets it back. A controller never receives its own
            // announcement through its listener list.
            if (listener == this || listener == event.getSourceController()) {
                // un événement relayé ne revient pas au contrôleur qui l'a annoncé
                continue;
            }
            // A container that is also a registered listener is noted here, so the delivery below
            // does not give it the same event a second time.
            if (listener == currentContainer) {
                containerNotified = true;
            }
            listener.processControllerEvent(event);
        }
        // The container is notified even when it never registered as a listener, so answers always
        // climb the tree. It is skipped when it is the source, so an event sent down from it never
        // returns to it.
        if (currentContainer != null && currentContainer != this && currentContainer != event.getSourceController()
                && !containerNotified) {
            currentContainer.processControllerEvent(event);
        }
    }

    /**
     * Transmet un événement à chacun des contrôleurs fils.
     */
    public void dispatchEventToChildren(ControllerEvent event) throws Exception {
        if (event == null) {
            return;
        }
        List<Controller> children;
        synchronized (controllers) {
            // Children are called on a snapshot, so a child added during dispatch does not receive
            // this event.
            children = new ArrayList<Controller>(controllers.values());
        }
        for (Controller child : children) {
            if (child != this) {
                child.processControllerEvent(event);
            }
        }
    }

    /**
     * Traite un événement reçu : les commandes sont distribuées aux méthodes protégées, puis la réponse est annoncée
     * (voir la description de la classe). Les sous-classes appellent cette méthode avant de traiter leurs propres
     * événements. Le traitement est transactionnel : les lectures et écritures des traitements appelés sont faites
     * dans la transaction de l'appel le plus externe.
     */
    @Override
    @Transactional
    public void processControllerEvent(ControllerEvent event) throws Exception {
        // Events without a type are ignored, as are types not listed below.
        if (event == null || event.getType() == null) {
            return;
        }
        String type = event.getType();
        Controller source = event.getSourceController();
        Object target = event.getTarget();
        LOGGER.trace("{} reçoit \"{}\" de {}", getName(), type, source == null ? null : source.getName());

        if (Events.DO_INITIALIZE.equals(type)) {
            initialize();
            fireControllerEvent(new ControllerEvent(this, Events.INITIALIZED, target));

        } else if (Events.DO_REFRESH.equals(type)) {
            // Refresh is accepted only from itself or its container, then re-announced with this
            // controller as source. Children listening to it see it as coming from their container
            // and refresh in turn. The container sees it as coming from a child and ignores it, so
            // the cascade runs only downwards.
            if (isSelf(source) || isContainer(source)) {
                refresh();
                fireControllerEvent(new ControllerEvent(this, Events.DO_REFRESH, target));
            }

        } else if (Events.DO_SAVE_OBJECT.equals(type)) {
            save();
            fireControllerEvent(new ControllerEvent(this, Events.OBJECT_SAVED, target));

        } else if (Events.DO_SAVE_ALL.equals(type)) {
            saveAll();
            fireControllerEvent(new ControllerEvent(this, Events.OBJECT_SAVED, target));

        } else if (Events.DO_DELETE_OBJECT.equals(type)) {
            delete();
            fireControllerEvent(new ControllerEvent(this, Events.OBJECT_DELETED, target));

        } else if (Events.DO_COPY_OBJECTS.equals(type)) {
            copy();
            fireControllerEvent(new ControllerEvent(this, Events.OBJECTS_COPIED, target));

        } else if (Events.DO_CUT_OBJECTS.equals(type)) {
            cut();
            fireControllerEvent(new ControllerEvent(this, Events.OBJECTS_CUT, target));

        } else if (Events.DO_INSPECT_OBJECT.equals(type)) {
            Object inspected = inspect(target);
            fireControllerEvent(new ControllerEvent(this, Events.OBJECT_INSPECTED, inspected));

        } else if (Events.EXITING_VIEW.equals(type)) {
            // With exitWithoutSave set, the modified flag is cleared before exit() runs, so
            // pending changes are abandoned without confirmation. exit() forwards the event to
            // children with this controller as source, and they accept it as coming from their
            // container.
            if (isSelf(source) || isContainer(source)) {
                if (Boolean.TRUE.equals(exitWithoutSave) && getView() != null) {
                    // les modifications sont abandonnées sans confirmation
                    getView().setModified(false);
                }
                exit();
            }

        } else if (Events.VIEW_MODIFIED.equals(type)) {
            // Only the controller's own modifications reach the viewModified hook. A child's
            // modification just marks this view and is relayed up with this controller as source,
            // so each ancestor in turn sees it as coming from a child. Notices from the container
            // or from unrelated controllers are dropped.
            if (isSelf(source)) {
                viewModified(target);
                markViewModified();
                fireControllerEvent(new ControllerEvent(this, Events.VIEW_MODIFIED, target));
            } else if (isChild(source)) {
                markViewModified();
                fireControllerEvent(new ControllerEvent(this, Events.VIEW_MODIFIED, target));
            }

        } else if (Events.MODEL_UPDATED.equals(type)) {
            // A child's model update only marks the view; it is not relayed further up.
            if (isChild(source)) {
                markViewModified();
            }

        } else if (Events.DO_ASSIGNATION.equals(type)) {
            // Assignment is accepted from any source. The announced target is the assigned
            // selection, not the assignment data.
            if (target instanceof AssignmentDatas) {
                AssignmentDatas assignmentDatas = (AssignmentDatas) target;
                assign(assignmentDatas);
                markViewModified();
                fireControllerEvent(new ControllerEvent(this, Events.VIEW_MODIFIED, assignmentDatas.getSelection()));
            } else {
                LOGGER.warn("Sélection-dépôt sans données sur {} : {}", getName(), target);
            }

        } else if (Events.ASSIGNED.equals(type)) {
            // Only an assignment announced by an unrelated controller counts here; one from
            // itself, its container or a child is ignored.
            if (!isSelf(source) && !isContainer(source) && !isChild(source)) {
                markViewModified();
                fireControllerEvent(new ControllerEvent(this, Events.VIEW_MODIFIED, target));
            }

        } else if (Events.DO_SELECT.equals(type)) {
            // The selection is announced as a copy, so listeners that keep or change it do not
            // alter this controller's selection.
            if (isSelf(source)) {
                Collection selected = new ArrayList(getSelection());
                fireControllerEvent(new ControllerEvent(this, Events.OBJECT_SELECTED, selected));
            }

        } else if (Events.DO_RESET_SELECTION.equals(type)) {
            // The stored and the announced selections are two separate empty lists.
            if (isSelf(source) || isContainer(source)) {
                setSelection(new ArrayList());
                fireControllerEvent(new ControllerEvent(this, Events.OBJECT_SELECTED, new ArrayList()));
            }

        } else if ("SAVE_CURRENT_STATE".equals(type)) {
            if (isSelf(source) || isContainer(source)) {
                saveCurrentState();
            }

        } else if ("UPDATE_LAST_TRANSITION".equals(type)) {
            // Accepted only from the controller itself and not passed to children, so only the
            // receiving controller writes the last transition.
            if (isSelf(source)) {
                updateLastTransition();
            }

        } else if (Events.SELECT_MENU_ITEM.equals(type) || Events.SELECT_MENU_ITEM_FROM_BUSINESS.equals(type)) {
            // A controller whose view is not a menu re-fires the request with itself as source.
            // Its container sees it as coming from a child and does the same, until a menu
            // controller handles it. At a root without a menu the request goes no further.
            if (isSelf(source) || isChild(source)) {
                if (isMenu()) {
                    // The menu item id is the target's string form; a null target passes null.
                    selectMenuItem(target == null ? null : target.toString());
                } else {
                    // pas de menu ici : la sélection remonte vers le menu qui contient ce contrôleur
                    fireControllerEvent(new ControllerEvent(this, type, target));
                }
            }

        } else if (Events.RESET_MENU_ITEM.equals(type)) {
            if (isSelf(source) || isChild(source)) {
                if (isMenu()) {
                    resetMenuItem(target);
                } else {
                    fireControllerEvent(new ControllerEvent(this, type, target));
                }
            }

        } else if (Events.LIST_GOTO_PAGE.equals(type)) {
            // Page changes are handled whatever the source.
            gotoPage(target);
        }
    }

    /**
     * @return vrai si la source est ce contrôleur.
     */
    protected final boolean isSelf(Controller source) {
        return source == this;
    }

    /**
     * @return vrai si la source est le conteneur de ce contrôleur.
     */
    protected final boolean isContainer(Controller source) {
        return source != null && source != this && source == getContainer();
    }

    /**
     * @return vrai si la source est un fils de ce contrôleur.
     */
    protected final boolean isChild(Controller source) {
        // The source's own container link is checked first. A controller held in the map whose
        // link points elsewhere still counts as a child.
        if (source == null || source == this) {
            return false;
        }
        if (source.getContainer() == this) {
            return true;
        }
        synchronized (controllers) {
            for (Controller child : controllers.values()) {
                if (child == source) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return vrai si ce contrôleur est celui d'un menu (sa vue est une {@link MenuView}) : il traite lui-même la
     *         sélection des éléments de menu au lieu de la faire remonter.
     */
    protected boolean isMenu() {
        return getView() instanceof MenuView;
    }

    /**
     * Marque la vue comme modifiée (si le contrôleur en a une).
     */
    protected void markViewModified() {
        View currentView = getView();
        if (currentView != null) {
            currentView.setModified(true);
        }
    }

    // ------------------------------------------------------------------------
    // Traitements (à redéfinir)
    // ------------------------------------------------------------------------

    /**
     * "do initialize" : prépare le modèle et initialise la vue.
     */
    protected void initialize() throws Exception {
        populateModel();
        View currentView = getView();
        if (currentView != null) {
            currentView.initialize();
        }
    }

    /**
     * Alimente le modèle. Rien à alimenter par défaut.
     */
    protected void populateModel() throws Exception {
        LOGGER.trace("Pas de modèle à alimenter pour {}", getName());
    }

    /**
     * "do refresh" : le modèle est alimenté de nouveau.
     */
    protected void refresh() throws Exception {
        populateModel();
    }

    /**
     * "exiting view" : la vue va être quittée ; les contrôleurs fils sont prévenus. Une sous-classe refuse la sortie
     * en levant une {@link fr.quanenix.agriculture.orion.rule.RuleException}.
     */
    protected void exit() throws Exception {
        dispatchEventToChildren(new ControllerEvent(this, Events.EXITING_VIEW, null));
    }

    /**
     * "do save object" : enregistre ce que le contrôleur édite. Un contrôleur sans objet métier enregistre ses fils.
     */
    protected void save() throws Exception {
        dispatchEventToChildren(new ControllerEvent(this, Events.DO_SAVE_OBJECT, null));
    }

    /**
     * "do save all" : enregistre tout ce que le contrôleur édite ; par défaut comme {@link #save()}.
     */
    protected void saveAll() throws Exception {
        save();
    }

    /**
     * "do delete object" : supprime la sélection. Un contrôleur sans objet métier n'a rien à supprimer.
     */
    protected void delete() throws Exception {
        LOGGER.debug("Aucune suppression possible sur le contrôleur {}", getName());
    }

    /**
     * "do copy objectS" : copie les objets métier sélectionnés dans le presse-papiers de la session.
     */
    protected void copy() throws Exception {
        putSelectionInClipboard(Transfer.COPY);
    }

    /**
     * "do cut objects" : coupe les objets métier sélectionnés (ils sont déplacés au prochain collage).
     */
    protected void cut() throws Exception {
        putSelectionInClipboard(Transfer.CUT);
    }

    /**
     * Remplace le contenu du presse-papiers par les objets métier sélectionnés.
     *
     * @param transferType
     *            {@link Transfer#COPY} ou {@link Transfer#CUT}
     */
    protected void putSelectionInClipboard(String transferType) {
        ApplicationSession session = getApplicationSession();
        Clipboard clipboard = session == null ? null : session.getClipboard();
        // Without a session or clipboard this fails before any clipboard is touched.
        if (clipboard == null) {
            throw new OrionRuntimeException("Aucun presse-papiers : pas de session applicative pour " + getName());
        }
        // The clipboard is emptied even when the selection holds no business object, so copying
        // such a selection leaves it empty. Null entries are skipped silently and other
        // non-business entries are skipped with a log.
        clipboard.clear();
        for (Object object : new ArrayList(getSelection())) {
            if (object instanceof Business) {
                BusinessTransfer transfer = new BusinessTransfer();
                transfer.setType(transferType);
                transfer.setDatas(object);
                transfer.setOwner(this);
                clipboard.addTransfer(transfer);
            } else if (object != null) {
                LOGGER.debug("{} n'est pas un objet métier : il n'est pas mis dans le presse-papiers", object);
            }
        }
    }

    /**
     * "inspect object" : l'objet devient la sélection du contrôleur.
     *
     * @param target
     *            l'objet à inspecter ; null : le premier objet de la sélection courante
     * @return l'objet inspecté, null s'il n'y en a pas
     */
    protected Object inspect(Object target) throws Exception {
        // A null target falls back to the first non-null selected object. When there is none, the
        // selection is left unchanged and null is returned.
        Object inspected = target != null ? target : getFirstSelected();
        if (inspected != null) {
            List newSelection = new ArrayList();
            newSelection.add(inspected);
            setSelection(newSelection);
        }
        return inspected;
    }

    /**
     * "view modified" venu du contrôleur lui-même : la vue a été modifiée (la cible est une propriété modifiée, un
     * objet ajouté…). Rien de plus par défaut que de marquer la vue modifiée.
     *
     * @param target
     *            la cible de l'événement
     */
    protected void viewModified(Object target) throws Exception {
        LOGGER.trace("Vue de {} modifiée : {}", getName(), target);
    }

    /**
     * "DO_ASSIGNATION" : la sélection faite dans un assistant est déposée dans la propriété de l'objet indiqué (à
     * défaut, de l'objet sélectionné du contrôleur). Sans propriété connue, l'affectation est confiée à
     * {@link #assignUndefined(AssignmentDatas)}.
     * <p>
     * Une propriété collection reçoit tous les objets sélectionnés qu'elle ne contient pas déjà ; une autre propriété
     * reçoit le premier objet sélectionné.
     */
    protected void assign(AssignmentDatas assignmentDatas) throws Exception {
        Object target = assignmentDatas.getTarget();
        if (target == null) {
            target = getFirstSelected();
        }
        // Without a named property, or with no object to receive it (none given and nothing
        // selected), the whole assignment goes to assignUndefined.
        if (!assignmentDatas.isPropertyDefined() || target == null) {
            assignUndefined(assignmentDatas);
            return;
        }
        String propertyName = assignmentDatas.getPropertyName();
        Collection assigned = assignmentDatas.getSelection();
        PropertyDescriptor descriptor = BeanHelper.getPropertyDescriptor(target.getClass(), propertyName);
        if (descriptor == null) {
            throw new OrionRuntimeException("La propriété " + propertyName + " n'existe pas dans "
                    + target.getClass().getName());
        }
        Class propertyType = descriptor.getPropertyType();
        // A collection property receives the selected objects it does not already contain (by
        // equals), skipping nulls. A missing collection is created and set on the object before it
        // is filled. Example: values [a] and selection [a, b, null] give [a, b].
        if (propertyType != null && Collection.class.isAssignableFrom(propertyType)) {
            Collection values = (Collection) BeanHelper.getPropertyValue(target, propertyName);
            if (values == null) {
                values = newCollection(propertyType);
                BeanHelper.setObjectProperty(target, propertyName, values);
            }
            for (Object object : assigned) {
                if (object != null && !values.contains(object)) {
                    values.add(object);
                }
            }
        } else {
            // Any other property receives the first element of the selection, even a null one. An
            // empty selection sets it to null. Example: selection [b, c] sets b.
            Object value = null;
            Iterator iterator = assigned.iterator();
            if (iterator.hasNext()) {
                value = iterator.next();
            }
            BeanHelper.setObjectProperty(target, propertyName, value);
        }
        LOGGER.debug("Sélection-dépôt sur {} : {}.{} <- {}", getName(), target, propertyName, assigned);
    }

    /**
     * @return une collection vide du type d'une propriété collection.
     */
    private static Collection newCollection(Class type) {
        // A concrete declared type is built through its no-argument constructor. If that fails, it
        // is logged and the fallbacks below apply. A declared SortedSet gives a TreeSet, Set a
        // HashSet, and List or Collection an ArrayList.
        if (!type.isInterface() && !java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
            try {
                return (Collection) type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                LOGGER.debug("Collection {} non instanciable : {}", type.getName(), e.toString());
            }
        }
        if (SortedSet.class.isAssignableFrom(type)) {
            return new TreeSet();
        }
        if (Set.class.isAssignableFrom(type)) {
            // A HashSet is used only when the declared type accepts one; otherwise a
            // LinkedHashSet.
            return type.isAssignableFrom(HashSet.class) ? new HashSet() : new LinkedHashSet();
        }
        return new ArrayList();
    }

    /**
     * Sélection-dépôt sans propriété désignée : la sélection de l'assistant devient la sélection du contrôleur. Les
     * contrôleurs de fiche et de liste la déposent dans leur modèle.
     */
    protected void assignUndefined(AssignmentDatas assignmentDatas) throws Exception {
        setSelection(assignmentDatas.getSelection());
    }

    /**
     * "SAVE_CURRENT_STATE" (fin du rendu de la page) : l'état du contrôleur ({@link #getCurrentState()}) est rangé
     * sous son nom dans les états du contexte de navigation, puis les fils rangent le leur.
     */
    protected void saveCurrentState() throws Exception {
        NavigationContext navigationContext = getNavigationContext();
        // Nothing is stored without a navigation context, a states map or a name. A null state
        // removes the entry, so an older state is not restored. Children save theirs in every
        // case.
        if (navigationContext != null && navigationContext.getStates() != null && getName() != null) {
            Object state = getCurrentState();
            if (state != null) {
                navigationContext.getStates().put(getName(), state);
            } else {
                navigationContext.getStates().remove(getName());
            }
        }
        dispatchEventToChildren(new ControllerEvent(this, "SAVE_CURRENT_STATE", null));
    }

    /**
     * @return l'état à retenir dans le contexte de navigation : par défaut une copie de la sélection.
     */
    protected Object getCurrentState() {
        // A copy, so later selection changes do not alter the stored state.
        return new ArrayList(getSelection());
    }

    /**
     * @return l'état retenu pour ce contrôleur dans le contexte de navigation, null si aucun.
     */
    protected Object getSavedState() {
        NavigationContext navigationContext = getNavigationContext();
        if (navigationContext != null && navigationContext.getStates() != null && getName() != null) {
            return navigationContext.getStates().get(getName());
        }
        return null;
    }

    /**
     * "UPDATE_LAST_TRANSITION" (la page est rendue) : la dernière transition du contexte de navigation reçoit son
     * étape, avec les libellés de la vue affichée, pour l'historique.
     */
    protected void updateLastTransition() throws Exception {
        NavigationContext navigationContext = getNavigationContext();
        if (navigationContext == null || navigationContext.getTransitionStack() == null) {
            return;
        }
        Transition lastTransition = navigationContext.getTransitionStack().getLastTransition();
        if (lastTransition == null) {
            return;
        }
        Step step = lastTransition.getStep();
        // A step is created only when the transition has none. Without a step factory the
        // transition keeps no step and no labels are set.
        if (step == null) {
            step = createStep();
            if (step == null) {
                return;
            }
            lastTransition.setStep(step);
        }
        String label = getStepLabel();
        // A label replaces the step's only when the view supplies one. An action already on the
        // step is kept.
        if (label != null) {
            step.setLabel(label);
        }
        String shortLabel = getStepShortLabel();
        if (shortLabel != null) {
            step.setShortLabel(shortLabel);
        }
        if (step.getAction() == null) {
            step.setAction(lastTransition.getAction());
        }
    }

    /**
     * @return une nouvelle étape, créée par la fabrique d'étapes de l'application ; null sans fabrique.
     */
    protected Step createStep() {
        Application application = getApplication();
        if (application != null) {
            Object factory = application.getFactory(StepFactory.class.getName());
            if (factory instanceof StepFactory) {
                return ((StepFactory) factory).createStep();
            }
        }
        LOGGER.debug("Pas de fabrique d'étapes : la transition n'a pas d'étape");
        return null;
    }

    /**
     * @return le libellé de l'étape : celui de la vue.
     */
    protected String getStepLabel() {
        View currentView = getView();
        return currentView == null ? null : currentView.getLabel();
    }

    /**
     * @return le libellé court de l'étape : celui de la vue, à défaut son libellé.
     */
    protected String getStepShortLabel() {
        View currentView = getView();
        if (currentView == null) {
            return null;
        }
        // Example: a view labelled "Parcels" with no short label gives "Parcels" for both labels.
        return currentView.getShortLabel() != null ? currentView.getShortLabel() : currentView.getLabel();
    }

    /**
     * "SELECT_MENU_ITEM" : l'élément de menu est sélectionné dans la vue de menu.
     *
     * @param menuItemId
     *            l'identifiant de l'élément
     */
    protected void selectMenuItem(String menuItemId) throws Exception {
        View currentView = getView();
        if (currentView instanceof MenuView) {
            // A menu view that is not available is not an error; the selection is skipped and
            // logged.
            try {
                ((MenuView) currentView).selectMenuItem(menuItemId);
            } catch (ViewNotAvailableException e) {
                LOGGER.debug("Menu {} non disponible pour sélectionner {}", getName(), menuItemId);
            }
        }
    }

    /**
     * "RESET_MENU_ITEM" : la sélection du menu est oubliée.
     *
     * @param target
     *            la cible de l'événement (identifiant de l'action)
     */
    protected void resetMenuItem(Object target) throws Exception {
        View currentView = getView();
        if (currentView instanceof MenuView) {
            ((MenuView) currentView).resetMenu(getName());
        }
    }

    /**
     * "goto page" : un changement de page a été demandé sur la vue défilante du conteneur. Rien par défaut.
     *
     * @param target
     *            la cible de l'événement
     */
    protected void gotoPage(Object target) throws Exception {
        LOGGER.trace("Changement de page ignoré par {}", getName());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName() + "]";
    }
}

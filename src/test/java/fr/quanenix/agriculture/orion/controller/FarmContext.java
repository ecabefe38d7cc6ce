package fr.quanenix.agriculture.orion.controller;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.helper.OrionHelper;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;

/**
 * Le départ sans couche web des tests du coeur MVC : schéma vide, puis {@link OrionHelper#createContext(String)} sur
 * le noyau kernel-test.xml de ce paquet (noyau, application, contexte du thread avec une session applicative).
 * Les contrôleurs et les actions sont des beans de ce noyau, joints comme une page les joint.
 */
public final class FarmContext {

    public static final String KERNEL = "fr/quanenix/agriculture/orion/controller/kernel-test.xml";

    private final Context context;

    private FarmContext(Context context) {
        this.context = context;
    }

    public static FarmContext start() throws Exception {
        return start(KERNEL);
    }

    /** Même départ, sur un autre noyau de test (lu lui aussi par-dessus la configuration par défaut). */
    public static FarmContext start(String kernel) throws Exception {
        // Runs before createContext, so the kernel and its factories start on an empty schema.
        FarmDatabase.createSchema();
        return new FarmContext(OrionHelper.createContext(kernel));
    }

    /** Arrête l'application (ses sessions ferment leurs services de persistance), puis le noyau et ses fabriques. */
    public void stop() throws Exception {
        try {
            // The application stops first, so its sessions close their persistence services while
            // the kernel's factories still exist.
            context.getApplication().stop();
            getKernel().stop();
        } finally {
            // Runs in finally so that, even if a stop throws, no later code on this thread finds
            // the old Context.
            Context.setCurrentContext(null);
        }
    }

    public Kernel getKernel() {
        return context.getKernel();
    }

    public ApplicationSession getSession() {
        return context.getApplicationSession();
    }

    /** @return le contrôleur de ce nom, initialisé comme le fait son composant ("do initialize") */
    @SuppressWarnings("unchecked")
    public <T extends Controller> T controller(String name) throws Exception {
        // The cast is unchecked: if the bean has another type, the ClassCastException is raised at
        // the caller's assignment, not here.
        T controller = (T) getKernel().getBean(name);
        controller.processControllerEvent(new ControllerEvent(controller, "do initialize", null));
        return controller;
    }

    /** @return l'action de ce nom, donnée au contrôleur et ajoutée à ses actions comme le fait son composant */
    public Action action(String name, Controller controller) {
        Action action = (Action) getKernel().getBean(name);
        // The controller is set before the action is added to it, the same order its component
        // uses.
        action.setController(controller);
        controller.addAction(action);
        return action;
    }

    /** Traite l'action comme un clic : par le gestionnaire de navigation de la session. */
    public Object process(Action action) throws Exception {
        return getSession().getNavigationFlowManager().processAction(action);
    }
}

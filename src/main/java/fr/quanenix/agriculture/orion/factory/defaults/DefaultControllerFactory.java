package fr.quanenix.agriculture.orion.factory.defaults;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.factory.ControllerFactory;

/**
 * Fabrique par défaut des contrôleurs : instancie la classe demandée par son constructeur sans argument et lui donne la
 * session applicative.
 */
public class DefaultControllerFactory implements ControllerFactory {

    private String name;

    @Override
    public Controller createController(final ApplicationSession applicationSession, final Class controllerClass) {
        if (controllerClass == null) {
            throw new IllegalArgumentException("La classe du contrôleur est obligatoire");
        }
        // Checked before instantiation so a wrong class fails with a clear message instead of a
        // ClassCastException.
        if (!Controller.class.isAssignableFrom(controllerClass)) {
            throw new OrionRuntimeException("La classe " + controllerClass.getName() + " n'est pas un contrôleur ("
                    + Controller.class.getName() + ")");
        }
        Controller controller;
        try {
            // Reflection failures, including a missing or inaccessible no-argument constructor,
            // become OrionRuntimeException.
            controller = (Controller) controllerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new OrionRuntimeException("Impossible d'instancier le contrôleur " + controllerClass.getName(), e);
        }
        // The session is set after construction, so a controller's constructor cannot use it.
        controller.setApplicationSession(applicationSession);
        return controller;
    }

    /**
     * @return le nom de la fabrique, par défaut le nom de l'interface {@link ControllerFactory}.
     */
    @Override
    public String getName() {
        if (name == null) {
            name = ControllerFactory.class.getName();
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}

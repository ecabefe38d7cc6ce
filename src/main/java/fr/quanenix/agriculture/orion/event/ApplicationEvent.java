package fr.quanenix.agriculture.orion.event;

import fr.quanenix.agriculture.orion.Application;

/**
 * Événement de l'application, transmis aux {@link ApplicationListener} : démarrage ("application started"), arrêt
 * ("application stopped"), création d'une session applicative ("application session created", la session en cible).
 */
public class ApplicationEvent {

    /** L'application source de l'événement. */
    protected Application application;

    /** Le type de l'événement. */
    protected String type;

    /** L'objet cible de l'événement (par exemple la session créée), ou null. */
    protected Object target;

    /**
     * @param application l'application source
     * @param type le type de l'événement
     */
    public ApplicationEvent(Application application, String type) {
        // No target: getTarget() returns null for events built this way, such as start and stop.
        this(application, type, null);
    }

    /**
     * @param application l'application source
     * @param type le type de l'événement
     * @param target l'objet cible de l'événement
     */
    public ApplicationEvent(Application application, String type, Object target) {
        // The type is a free string, not checked against the three kinds named above; listeners
        // compare it as text.
        this.application = application;
        this.type = type;
        this.target = target;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    @Override
    public String toString() {
        // The application is left out, so two events of the same type and target print alike.
        return "ApplicationEvent[" + type + ", " + target + "]";
    }
}

package fr.quanenix.agriculture.orion;

import fr.quanenix.agriculture.o2.kernel.Disposable;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelAware;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.DefaultApplicationSession;
import fr.quanenix.agriculture.orion.event.ApplicationEvent;
import fr.quanenix.agriculture.orion.event.ApplicationListener;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.i18n.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Application Orion par défaut, déclarée dans le noyau sous le nom {@code fr.quanenix.agriculture.orion.Application}
 * (voir {@code OrionHelper.startApplication}).
 * </p>
 * <p>
 * Au démarrage, elle indexe par leur nom ({@link Factory#getName()}) les fabriques que déclare le noyau (services de
 * persistance, DAO, gestionnaire de requêtes, connexion...), inscrit les {@link ApplicationListener} du noyau et leur
 * annonce le démarrage. Elle crée ensuite une {@link DefaultApplicationSession} par utilisateur. À l'arrêt, elle
 * libère les sessions encore en vie.
 * </p>
 */
public class DefaultApplication implements Application, KernelAware, Disposable {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultApplication.class);

    private String name;

    private Kernel kernel;

    /**
     * Volatile: hasStarted() and createApplicationSession() read it without the lock that start()
     * and stop() hold.
     */
    private volatile boolean started;

    /** Les fabriques, par nom, dans l'ordre de leur déclaration. */
    private final Map<String, Factory> factories = Collections.synchronizedMap(new LinkedHashMap<String, Factory>());

    private final List<ApplicationListener> applicationListeners = new CopyOnWriteArrayList<ApplicationListener>();

    /** Les sessions créées et pas encore libérées. */
    private final Set<ApplicationSession> sessions = Collections
            .synchronizedSet(Collections.newSetFromMap(new WeakHashMap<ApplicationSession, Boolean>()));

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Kernel getKernel() {
        return kernel;
    }

    @Override
    public void setKernel(Kernel kernel) {
        this.kernel = kernel;
    }

    /**
     * Indexe les fabriques du noyau, inscrit ses écouteurs et annonce le démarrage ("application started").
     */
    @Override
    public synchronized void start() {
        if (started) {
            return;
        }
        if (kernel == null) {
            LOGGER.error("{} : aucun noyau", APPLICATION_BOOT_FAILURE);
            throw new OrionRuntimeException(APPLICATION_BOOT_FAILURE);
        }
        try {
            // Cleared so that a restart after stop() rereads the kernel's factories instead of
            // keeping the old ones.
            factories.clear();
            for (Factory factory : kernel.getBeans(Factory.class)) {
                registerFactory(factory);
            }
            for (ApplicationListener listener : kernel.getBeans(ApplicationListener.class)) {
                // Listeners outlive stop(); the check keeps a restart from registering one twice.
                if (!applicationListeners.contains(listener)) {
                    applicationListeners.add(listener);
                }
            }
        } catch (RuntimeException e) {
            LOGGER.error(APPLICATION_BOOT_FAILURE, e);
            throw new OrionRuntimeException(APPLICATION_BOOT_FAILURE, e);
        }
        // Set before the event, so listeners reacting to it can already create sessions.
        started = true;
        LOGGER.info("Application {} démarrée : fabriques {}", name, factories.keySet());
        fireApplicationEvent(new ApplicationEvent(this, Events.APPLICATION_STARTED));
    }

    /**
     * Ajoute une fabrique sous son nom ; une seconde fabrique du même nom est ignorée (il faut nommer les fabriques
     * d'un même type, par exemple plusieurs services de persistance).
     */
    protected void registerFactory(Factory factory) {
        String factoryName = factory.getName();
        if (factoryName == null) {
            LOGGER.warn("Fabrique sans nom ignorée : {}", factory);
            return;
        }
        Factory previous = factories.get(factoryName);
        // The first name in declaration order wins. The same instance met twice is not treated as
        // a duplicate.
        if (previous != null && previous != factory) {
            LOGGER.warn("Deux fabriques se nomment {} : {} est gardée, {} est ignorée", factoryName, previous, factory);
            return;
        }
        factories.put(factoryName, factory);
    }

    @Override
    public boolean hasStarted() {
        return started;
    }

    /**
     * Annonce l'arrêt ("application stopped") et libère les sessions encore en vie.
     */
    @Override
    public synchronized void stop() {
        if (!started) {
            return;
        }
        // Cleared first, so createApplicationSession() fails from here on. The stop event still
        // goes out while sessions are alive.
        started = false;
        fireApplicationEvent(new ApplicationEvent(this, Events.APPLICATION_STOPPED));
        List<ApplicationSession> alive;
        // Copied and cleared under the set's lock, then disposed outside it, so session code never
        // runs while the set is locked.
        synchronized (sessions) {
            alive = new ArrayList<ApplicationSession>(sessions);
            sessions.clear();
        }
        for (ApplicationSession session : alive) {
            try {
                // A session that fails to dispose does not keep the others from being disposed.
                session.dispose();
            } catch (RuntimeException e) {
                LOGGER.error("Échec de la libération d'une session", e);
            }
        }
        LOGGER.info("Application {} arrêtée", name);
    }

    /**
     * Arrêt du noyau : arrête l'application.
     */
    @Override
    public void dispose() {
        // stop() returns at once when already stopped, so disposing after an explicit stop does
        // nothing more.
        stop();
    }

    /**
     * Crée la session d'un nouvel utilisateur et l'annonce ("application session created").
     */
    @Override
    public ApplicationSession createApplicationSession() {
        if (!started) {
            throw new OrionRuntimeException(Messages.getMessage("Application not started"));
        }
        ApplicationSession applicationSession = newApplicationSession();
        sessions.add(applicationSession);
        LOGGER.debug("Session applicative créée : {}", applicationSession);
        fireApplicationEvent(new ApplicationEvent(this, Events.APPLICATION_SESSION_CREATED, applicationSession));
        return applicationSession;
    }

    /**
     * @return une nouvelle session ({@link DefaultApplicationSession})
     */
    protected ApplicationSession newApplicationSession() {
        return new DefaultApplicationSession(this);
    }

    /**
     * Oublie une session libérée.
     */
    public void sessionDisposed(ApplicationSession applicationSession) {
        sessions.remove(applicationSession);
    }

    /**
     * @return les sessions créées et pas encore libérées
     */
    public List<ApplicationSession> getApplicationSessions() {
        synchronized (sessions) {
            return new ArrayList<ApplicationSession>(sessions);
        }
    }

    /**
     * @return la fabrique de ce nom : celle indexée au démarrage, sinon le bean {@link Factory} du noyau de ce nom,
     *         null s'il n'y en a pas
     */
    @Override
    public Factory getFactory(String name) {
        if (name == null) {
            return null;
        }
        Factory factory = factories.get(name);
        // Falls back to a kernel bean of that name. This reaches factories left out of the index:
        // unnamed, duplicate-named, or non-singleton (a prototype gives a new instance on each
        // call).
        if (factory == null && kernel != null && kernel.containsBean(name)) {
            // A bean of that name that is not a Factory gives null.
            Object bean = kernel.getBean(name);
            if (bean instanceof Factory) {
                factory = (Factory) bean;
            }
        }
        return factory;
    }

    /**
     * @return les fabriques indexées, par nom
     */
    public Map<String, Factory> getFactories() {
        synchronized (factories) {
            // Copied under the map's lock, so the caller may change the copy and iteration cannot
            // overlap start().
            return new LinkedHashMap<String, Factory>(factories);
        }
    }

    @Override
    public void addApplicationListener(ApplicationListener applicationListener) {
        if (applicationListener != null && !applicationListeners.contains(applicationListener)) {
            applicationListeners.add(applicationListener);
        }
    }

    public void removeApplicationListener(ApplicationListener applicationListener) {
        applicationListeners.remove(applicationListener);
    }

    protected void fireApplicationEvent(ApplicationEvent event) {
        // A CopyOnWriteArrayList, so a listener may add or remove listeners during dispatch; the
        // change applies from the next event.
        for (ApplicationListener listener : applicationListeners) {
            try {
                listener.processApplicationEvent(event);
            } catch (RuntimeException e) {
                LOGGER.error("Échec de l'écouteur " + listener + " sur " + event, e);
            }
        }
    }

    @Override
    public String toString() {
        return "DefaultApplication[" + name + (started ? ", démarrée" : "") + "]";
    }
}

package fr.quanenix.agriculture.orion.factory.defaults;

import fr.quanenix.agriculture.orion.factory.RequestHandlerFactory;
import fr.quanenix.agriculture.orion.http.BackPolicy;
import fr.quanenix.agriculture.orion.http.DefaultBackPolicy;
import fr.quanenix.agriculture.orion.http.RequestHandler;

/**
 * Fabrique par défaut des gestionnaires de requête : un {@link RequestHandler} par session applicative, muni d'une
 * politique du bouton "précédent" propre, instance de {@link #getBackPolicyClass() backPolicyClass}
 * ({@link DefaultBackPolicy} par défaut, réglée par {@link #isBackEnabled()} et {@link #isReloadEnabled()}).
 * <p>
 * La session applicative qui demande le gestionnaire lui donne sa référence
 * ({@link RequestHandler#setApplicationSession}).
 */
public class DefaultRequestHandlerFactory implements RequestHandlerFactory {

    private String name;

    /**
     * Must have an accessible no-argument constructor: createBackPolicy instantiates it by
     * reflection.
     */
    private Class<? extends BackPolicy> backPolicyClass = DefaultBackPolicy.class;

    /**
     * Back and reload both start disabled; they only reach DefaultBackPolicy instances.
     */
    private boolean backEnabled = false;

    private boolean reloadEnabled = false;

    @Override
    public RequestHandler createRequestHandler() throws Exception {
        // A new handler on every call, with its own back policy, so sessions never share either.
        RequestHandler requestHandler = new RequestHandler();
        // The handler is created first because DefaultBackPolicy needs a reference back to it.
        requestHandler.setBackPolicy(createBackPolicy(requestHandler));
        return requestHandler;
    }

    /**
     * Crée la politique du bouton "précédent" d'un gestionnaire de requête.
     */
    protected BackPolicy createBackPolicy(RequestHandler requestHandler) throws Exception {
        // Reflection exceptions propagate unwrapped through "throws Exception".
        BackPolicy backPolicy = backPolicyClass.getDeclaredConstructor().newInstance();
        // Another BackPolicy class gets neither the handler nor the two flags; it must obtain them
        // by itself.
        if (backPolicy instanceof DefaultBackPolicy) {
            DefaultBackPolicy defaultBackPolicy = (DefaultBackPolicy) backPolicy;
            defaultBackPolicy.setRequestHandler(requestHandler);
            defaultBackPolicy.setBackEnabled(backEnabled);
            defaultBackPolicy.setReloadEnabled(reloadEnabled);
        }
        return backPolicy;
    }

    /**
     * @return le nom de la fabrique, par défaut le nom de l'interface {@link RequestHandlerFactory}.
     */
    @Override
    public String getName() {
        if (name == null) {
            name = RequestHandlerFactory.class.getName();
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class<? extends BackPolicy> getBackPolicyClass() {
        return backPolicyClass;
    }

    public void setBackPolicyClass(Class<? extends BackPolicy> backPolicyClass) {
        // Null is rejected here so that createBackPolicy never has a null class to instantiate.
        if (backPolicyClass == null) {
            throw new IllegalArgumentException("La classe de politique du bouton précédent est obligatoire");
        }
        this.backPolicyClass = backPolicyClass;
    }

    public boolean isBackEnabled() {
        return backEnabled;
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    public boolean isReloadEnabled() {
        return reloadEnabled;
    }

    public void setReloadEnabled(boolean reloadEnabled) {
        this.reloadEnabled = reloadEnabled;
    }

}

package fr.quanenix.agriculture.orion.security.authorization;

/**
 * Gestionnaire des autorisations, bean du noyau nommé par le nom de cette classe (les aspects
 * d'autorisation se le font injecter) : il porte la politique d'autorisation en vigueur et dit
 * quels composants de la vue doivent être soumis à la politique.
 */
public class AuthorizationManager {

    /** La politique d'autorisation. */
    private AuthorizationPolicy authorizationPolicy;

    /** Faut-il soumettre l'affichage des composants (Renderable) à la politique. */
    private boolean authorizeRenderables;

    /** Faut-il soumettre l'activation des composants de propriété (PropertyView) à la politique. */
    private boolean authorizePropertyComponents;

    /**
     * @return la politique d'autorisation, null si aucune n'est configurée
     */
    public AuthorizationPolicy getAuthorizationPolicy() {
        // Null unless configured; AbstractAuthorizationAspect.getAuthorizationPolicy then throws
        // instead of returning it.
        return authorizationPolicy;
    }

    /**
     * @param authorizationPolicy la politique d'autorisation
     */
    public void setAuthorizationPolicy(AuthorizationPolicy authorizationPolicy) {
        this.authorizationPolicy = authorizationPolicy;
    }

    /**
     * @return true si l'affichage des composants est soumis à la politique
     */
    public boolean mustAuthorizeRenderables() {
        // False by default: components are displayed without asking the policy unless this is
        // enabled.
        return authorizeRenderables;
    }

    /**
     * @param authorizeRenderables true pour soumettre l'affichage des composants à la politique
     */
    public void setAuthorizeRenderables(boolean authorizeRenderables) {
        this.authorizeRenderables = authorizeRenderables;
    }

    /**
     * @return true si l'activation des composants de propriété est soumise à la politique
     */
    public boolean mustAuthorizePropertyComponents() {
        // False by default: property components are enabled without asking the policy unless this
        // is enabled.
        return authorizePropertyComponents;
    }

    /**
     * @param authorizePropertyComponents true pour soumettre l'activation des composants de
     *            propriété à la politique
     */
    public void setAuthorizePropertyComponents(boolean authorizePropertyComponents) {
        this.authorizePropertyComponents = authorizePropertyComponents;
    }
}

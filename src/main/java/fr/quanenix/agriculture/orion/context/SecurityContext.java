package fr.quanenix.agriculture.orion.context;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.security.authentication.OrionCredentials;
import fr.quanenix.agriculture.orion.security.authentication.OrionPrincipal;
import fr.quanenix.agriculture.orion.security.authorization.Role;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

/**
 * <p>
 * Contexte de sécurité d'une session applicative : la connexion JAAS de l'utilisateur ({@link LoginContext}), ses
 * rôles et le rôle sous lequel il travaille.
 * </p>
 * <p>
 * Les rôles sont lus à la connexion par le {@link RoleProvider} du noyau (bean nommé d'après son interface) ; sans
 * fournisseur déclaré, les rôles d'un {@link OrionPrincipal} sont ceux que ses {@link OrionCredentials} connaissent
 * (leur rôle par défaut).
 * </p>
 */
public class SecurityContext implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Connexion JAAS de l'utilisateur, null tant qu'il n'est pas connecté. */
    private transient LoginContext loginContext;

    /** Les rôles de l'utilisateur connecté. */
    private List<Role> roles = new ArrayList<Role>();

    /** Le rôle courant. */
    private Role role;

    /** Le fournisseur des rôles, déclaré dans le noyau. */
    @Inject
    private transient RoleProvider roleProvider;

    // ------------------------------------------------------------ connexion

    public LoginContext getLoginContext() {
        return loginContext;
    }

    /**
     * Positionne la connexion de l'utilisateur. Une connexion null (échec ou déconnexion) efface ses rôles.
     * 
     * @param loginContext la connexion JAAS, ou null
     */
    public void setLoginContext(LoginContext loginContext) {
        this.loginContext = loginContext;
        if (loginContext == null) {
            // Only a null context clears roles and role; a new non-null context leaves the current
            // roles in place until setRoles is called.
            this.roles = new ArrayList<Role>();
            this.role = null;
        }
    }

    /**
     * @return le sujet authentifié, ou null si l'utilisateur n'est pas connecté
     */
    public Subject getSubject() {
        return loginContext == null ? null : loginContext.getSubject();
    }

    /**
     * @return vrai si un utilisateur est connecté
     */
    public boolean isAuthenticated() {
        // A login context whose subject has no principal also counts as not connected.
        return getDefaultPrincipal() != null;
    }

    /**
     * @return les identités du sujet authentifié (vide si personne n'est connecté)
     */
    public Set<Principal> getPrincipals() {
        Subject subject = getSubject();
        if (subject == null) {
            return Collections.emptySet();
        }
        // The copy is taken while holding the lock of the subject's principal set, so a concurrent
        // change to that set cannot disturb the iteration. The LinkedHashSet keeps the subject's
        // order, which decides the "first" identity below.
        synchronized (subject.getPrincipals()) {
            return new LinkedHashSet<Principal>(subject.getPrincipals());
        }
    }

    /**
     * @return l'identité principale de l'utilisateur : son {@link OrionPrincipal} s'il en a un, sinon sa première
     *         identité, null s'il n'est pas connecté
     */
    public Principal getDefaultPrincipal() {
        Principal first = null;
        for (Principal principal : getPrincipals()) {
            // An OrionPrincipal wins wherever it sits in the set; the first identity is only the
            // fallback.
            if (principal instanceof OrionPrincipal) {
                return principal;
            }
            if (first == null) {
                first = principal;
            }
        }
        return first;
    }

    // ---------------------------------------------------------------- rôles

    public List<Role> getRoles() {
        // This returns the live list, so a caller's changes apply to the context directly.
        return roles;
    }

    public void setRoles(Collection<Role> roles) {
        // The argument is copied and null becomes an empty list, so roles is never null.
        this.roles = roles == null ? new ArrayList<Role>() : new ArrayList<Role>(roles);
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    /**
     * @return le rôle par défaut de l'utilisateur : celui de ses {@link OrionCredentials} s'il fait partie de ses rôles
     *         (ou s'il n'a pas d'autre rôle), sinon son premier rôle, null s'il n'en a aucun
     */
    public Role getDefaultRole() {
        Principal principal = getDefaultPrincipal();
        if (principal instanceof OrionPrincipal) {
            Role defaultRole = ((OrionPrincipal) principal).getOrionCredentials().getDefaultRole();
            // Example: credentials default role A with roles [B, C] gives B; with no roles at all
            // it gives A even though A is not among them.
            if (defaultRole != null && (roles.isEmpty() || containsRole(defaultRole))) {
                return defaultRole;
            }
        }
        return roles.isEmpty() ? null : roles.get(0);
    }

    private boolean containsRole(Role searched) {
        for (Role candidate : roles) {
            // A role matches by equals or by equal non-null name. A null searched name never
            // matches by name.
            if (candidate.equals(searched)
                    || (candidate.getName() != null && candidate.getName().equals(searched.getName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param roleName le nom d'un rôle
     * @return vrai si l'utilisateur a ce rôle
     */
    public boolean hasRole(String roleName) {
        for (Role candidate : roles) {
            // Names are compared exactly and case-sensitively. A null name is never held.
            if (roleName != null && roleName.equals(candidate.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return le fournisseur des rôles : celui positionné, sinon celui du noyau, sinon celui des
     *         {@link OrionCredentials}
     */
    public RoleProvider getRoleProvider() {
        RoleProvider provider = roleProvider;
        if (provider == null) {
            // A new instance is built on each call and never stored. It is also what is used after
            // deserialization, since roleProvider is transient.
            provider = new CredentialsRoleProvider();
        }
        return provider;
    }

    public void setRoleProvider(RoleProvider roleProvider) {
        this.roleProvider = roleProvider;
    }

    /**
     * Fournisseur par défaut : les rôles d'un {@link OrionPrincipal} sont ceux que ses {@link OrionCredentials}
     * connaissent (rôle par défaut, puis rôle courant s'il diffère).
     */
    static class CredentialsRoleProvider implements RoleProvider, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public Collection<Role> getRoles(Principal principal) {
            List<Role> result = new ArrayList<Role>();
            // Any other kind of principal gets an empty list, never null.
            if (principal instanceof OrionPrincipal) {
                OrionCredentials credentials = ((OrionPrincipal) principal).getOrionCredentials();
                if (credentials.getDefaultRole() != null) {
                    result.add(credentials.getDefaultRole());
                }
                // The default role comes first; the current role is added only when it differs by
                // equals.
                if (credentials.getCurrentRole() != null && !result.contains(credentials.getCurrentRole())) {
                    result.add(credentials.getCurrentRole());
                }
            }
            return result;
        }
    }

    @Override
    public String toString() {
        return "SecurityContext[principal=" + getDefaultPrincipal() + ", role=" + role + "]";
    }
}

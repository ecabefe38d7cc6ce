/*
 * STAND-IN (stubs/) : tient lieu du module de connexion JAAS que le conteneur configure pour
 * l'application (par exemple un module sur la base des utilisateurs du serveur d'applications),
 * qui n'est pas dans ce code. Il vérifie l'identifiant et le mot de passe (en clair) contre les
 * informations d'identification (OrionCredentials) que l'application tient, lues par le service de
 * persistance de la sécurité de la session courante, et range un OrionPrincipal dans le sujet.
 * LoginContextFactory le nomme par sa propriété loginModuleClassName.
 */
package fr.quanenix.agriculture.stubs.jaas;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.security.authentication.OrionCredentials;
import fr.quanenix.agriculture.orion.security.authentication.OrionPrincipal;
import fr.quanenix.agriculture.orion.security.authorization.dao.RoleDAO;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Module de connexion sur les informations d'identification de l'application. Option
 * {@value #PERSISTENCE_SERVICE_OPTION} : le nom du service de persistance (par défaut celui de la sécurité).
 */
public class CredentialsLoginModule implements LoginModule {

    /** Option : nom du service de persistance des informations d'identification. */
    public static final String PERSISTENCE_SERVICE_OPTION = "persistenceServiceName";

    private static final String CREDENTIALS_QUERY =
        "from " + OrionCredentials.class.getName() + " c where c.login = :login";

    private Subject subject;

    private CallbackHandler callbackHandler;

    private String persistenceServiceName = RoleDAO.SECURITY_PERSISTENCE_SERVICE_NAME;

    private OrionCredentials credentials;

    private OrionPrincipal principal;

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
            Map<String, ?> options) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        Object name = options == null ? null : options.get(PERSISTENCE_SERVICE_OPTION);
        if (name != null) {
            persistenceServiceName = name.toString();
        }
    }

    @Override
    public boolean login() throws LoginException {
        if (callbackHandler == null) {
            throw new LoginException("Aucun gestionnaire de rappels");
        }
        NameCallback nameCallback = new NameCallback("login");
        PasswordCallback passwordCallback = new PasswordCallback("password", false);
        try {
            callbackHandler.handle(new Callback[] { nameCallback, passwordCallback });
        } catch (Exception e) {
            throw (LoginException) new LoginException(e.getMessage()).initCause(e);
        }
        char[] typed = passwordCallback.getPassword();
        String password = typed == null ? null : new String(typed);
        passwordCallback.clearPassword();

        OrionCredentials found = find(nameCallback.getName());
        if (found == null || password == null || !password.equals(found.getPassword())) {
            throw new FailedLoginException(Messages.getMessage("security.authentication.loginFailed"));
        }
        credentials = found;
        return true;
    }

    private OrionCredentials find(String login) throws LoginException {
        if (login == null) {
            return null;
        }
        Context context = Context.getCurrentContext();
        ApplicationSession session = context == null ? null : context.getApplicationSession();
        PersistenceService persistenceService = session == null ? null
            : session.getPersistenceService(persistenceServiceName);
        if (persistenceService == null) {
            throw new LoginException("Aucun service de persistance " + persistenceServiceName);
        }
        try {
            Collection<?> found = persistenceService.find(CREDENTIALS_QUERY, Collections.singletonMap("login", login),
                false);
            return found.isEmpty() ? null : (OrionCredentials) found.iterator().next();
        } catch (Exception e) {
            throw (LoginException) new LoginException(e.getMessage()).initCause(e);
        }
    }

    @Override
    public boolean commit() throws LoginException {
        if (credentials == null) {
            return false;
        }
        principal = new OrionPrincipal(credentials);
        subject.getPrincipals().add(principal);
        return true;
    }

    @Override
    public boolean abort() throws LoginException {
        boolean succeeded = credentials != null;
        logout();
        return succeeded;
    }

    @Override
    public boolean logout() throws LoginException {
        if (principal != null) {
            subject.getPrincipals().remove(principal);
        }
        principal = null;
        credentials = null;
        return true;
    }
}

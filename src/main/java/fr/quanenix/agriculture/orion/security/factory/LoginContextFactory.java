package fr.quanenix.agriculture.orion.security.factory;

import fr.quanenix.agriculture.orion.Factory;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Fabrique des contextes de connexion JAAS, enregistrée auprès de l'application sous le nom de
 * cette classe (LoginAction la demande par ce nom).
 * <p>
 * Les contextes créés utilisent l'entrée {@link #getLoginConfigurationName()} de la configuration
 * JAAS : celle que le conteneur (ou la propriété système java.security.auth.login.config) fournit,
 * ou, si {@link #setLoginModuleClassName(String)} est renseigné, une configuration formée de ce
 * seul module de connexion avec ses options.
 */
public class LoginContextFactory implements Factory {

    /** Nombre de tentatives de connexion permises par défaut. */
    public static final int DEFAULT_MAX_ATTEMPTS = 3;

    /** Nom de l'entrée de configuration JAAS par défaut. */
    public static final String DEFAULT_LOGIN_CONFIGURATION_NAME = "orion";

    /** Nom de la fabrique. */
    private String name;

    /** Nom de l'entrée de configuration JAAS. */
    private String loginConfigurationName = DEFAULT_LOGIN_CONFIGURATION_NAME;

    /** Nombre de tentatives de connexion permises dans une session. */
    private int maxAttempts = DEFAULT_MAX_ATTEMPTS;

    /** Classe du module de connexion, quand la fabrique forme elle-même la configuration. */
    private String loginModuleClassName;

    /** Options du module de connexion. */
    private Map<String, ?> loginModuleOptions = new HashMap<String, Object>();

    /** Exigence sur le module de connexion : REQUIRED, REQUISITE, SUFFICIENT ou OPTIONAL. */
    private String loginModuleControlFlag = "REQUIRED";

    /**
     * Crée un contexte de connexion, sur un nouveau sujet, qui obtient l'identifiant et le mot de
     * passe du gestionnaire de rappels donné.
     *
     * @param callbackHandler le gestionnaire de rappels
     * @return le contexte de connexion, à connecter par login()
     * @throws LoginException si l'entrée de configuration est inconnue
     */
    public LoginContext createLoginContext(CallbackHandler callbackHandler) throws LoginException {
        // No module class is set, so LoginContext reads the installed JAAS Configuration, which
        // must hold an entry with this name.
        if (loginModuleClassName == null) {
            return new LoginContext(loginConfigurationName, new Subject(), callbackHandler);
        }
        // The factory's own one-module Configuration is passed here, and the installed one is not
        // consulted.
        return new LoginContext(loginConfigurationName, new Subject(), callbackHandler, createConfiguration());
    }

    /**
     * @return la configuration JAAS formée du seul module {@link #getLoginModuleClassName()}
     */
    protected Configuration createConfiguration() {
        // The control flag is parsed each time a context is created. An unknown flag therefore
        // shows up here as IllegalArgumentException, not LoginException, and an empty class name
        // is rejected by AppConfigurationEntry.
        final AppConfigurationEntry entry = new AppConfigurationEntry(loginModuleClassName,
            toControlFlag(loginModuleControlFlag), loginModuleOptions);
        // Copied into a local so the returned Configuration keeps the entry name it was built
        // with; a later setLoginConfigurationName does not change it.
        final String configurationName = loginConfigurationName;
        return new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String entryName) {
                // Any other name gets null, so LoginContext finds no entry, not even "other", and
                // its constructor throws LoginException.
                return configurationName.equals(entryName) ? new AppConfigurationEntry[] { entry } : null;
            }
        };
    }

    /**
     * Matching ignores case but not surrounding spaces, so " required" throws. A null flag falls
     * through the first three tests and maps to REQUIRED.
     */
    private static LoginModuleControlFlag toControlFlag(String flag) {
        if ("REQUISITE".equalsIgnoreCase(flag)) {
            return LoginModuleControlFlag.REQUISITE;
        }
        if ("SUFFICIENT".equalsIgnoreCase(flag)) {
            return LoginModuleControlFlag.SUFFICIENT;
        }
        if ("OPTIONAL".equalsIgnoreCase(flag)) {
            return LoginModuleControlFlag.OPTIONAL;
        }
        if (flag == null || "REQUIRED".equalsIgnoreCase(flag)) {
            return LoginModuleControlFlag.REQUIRED;
        }
        throw new IllegalArgumentException("Exigence de module de connexion inconnue : " + flag);
    }

    /**
     * @return le nom de la fabrique, par défaut le nom de cette classe
     */
    @Override
    public String getName() {
        // Setting the name to null restores this default on the next call.
        if (name == null) {
            name = LoginContextFactory.class.getName();
        }
        return name;
    }

    /**
     * @param name le nom de la fabrique
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return le nombre de tentatives de connexion permises dans une session
     */
    public int getMaxAttempts() {
        return maxAttempts;
    }

    /**
     * @param maxAttempts le nombre de tentatives de connexion permises dans une session
     */
    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    /**
     * @return le nom de l'entrée de configuration JAAS
     */
    public String getLoginConfigurationName() {
        return loginConfigurationName;
    }

    /**
     * @param loginConfigurationName le nom de l'entrée de configuration JAAS
     */
    public void setLoginConfigurationName(String loginConfigurationName) {
        this.loginConfigurationName = loginConfigurationName;
    }

    /**
     * @return la classe du module de connexion, null si la configuration JAAS vient du conteneur
     */
    public String getLoginModuleClassName() {
        return loginModuleClassName;
    }

    /**
     * @param loginModuleClassName la classe du module de connexion
     */
    public void setLoginModuleClassName(String loginModuleClassName) {
        this.loginModuleClassName = loginModuleClassName;
    }

    /**
     * @return les options du module de connexion
     */
    public Map<String, ?> getLoginModuleOptions() {
        return loginModuleOptions;
    }

    /**
     * @param loginModuleOptions les options du module de connexion
     */
    public void setLoginModuleOptions(Map<String, ?> loginModuleOptions) {
        // Null is replaced by an empty map so createConfiguration never hands null options to
        // AppConfigurationEntry.
        this.loginModuleOptions = loginModuleOptions == null ? new HashMap<String, Object>() : loginModuleOptions;
    }

    /**
     * @return l'exigence sur le module de connexion
     */
    public String getLoginModuleControlFlag() {
        return loginModuleControlFlag;
    }

    /**
     * @param loginModuleControlFlag l'exigence sur le module de connexion : REQUIRED (par défaut),
     *            REQUISITE, SUFFICIENT ou OPTIONAL
     */
    public void setLoginModuleControlFlag(String loginModuleControlFlag) {
        // Checked only when a context is created, not here.
        this.loginModuleControlFlag = loginModuleControlFlag;
    }
}

package fr.quanenix.agriculture.orion.security.authentication.callback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestionnaire de rappels JAAS passif : il n'interroge pas l'utilisateur, il répond aux
 * demandes du module de connexion avec l'identifiant et le mot de passe saisis au préalable
 * (dans le formulaire de connexion).
 */
public class PassiveCallbackHandler implements CallbackHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(PassiveCallbackHandler.class);

    /** Identifiant de connexion. */
    private final String user;

    /** Mot de passe. */
    private final char[] password;

    /**
     * @param user l'identifiant de connexion
     * @param password le mot de passe
     */
    public PassiveCallbackHandler(String user, String password) {
        this.user = user;
        // Converted once; a null password stays null and is handed to the module as null.
        this.password = password == null ? null : password.toCharArray();
    }

    /**
     * Répond aux demandes d'identifiant ({@link NameCallback}) et de mot de passe
     * ({@link PasswordCallback}) ; les messages ({@link TextOutputCallback}) sont tracés.
     *
     * @throws UnsupportedCallbackException pour toute autre demande
     */
    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            // Each PasswordCallback gets a clone of the stored array, so the array held here is
            // never shared with the module.
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(user);
            } else if (callback instanceof PasswordCallback) {
                ((PasswordCallback) callback).setPassword(password == null ? null : password.clone());
            } else if (callback instanceof TextOutputCallback) {
                TextOutputCallback output = (TextOutputCallback) callback;
                // ERROR is logged as error and WARNING as warn; INFORMATION and any other type
                // fall through to info.
                if (output.getMessageType() == TextOutputCallback.ERROR) {
                    LOGGER.error(output.getMessage());
                } else if (output.getMessageType() == TextOutputCallback.WARNING) {
                    LOGGER.warn(output.getMessage());
                } else {
                    LOGGER.info(output.getMessage());
                }
            } else {
                // Stops at the first unsupported callback; callbacks earlier in the array have
                // already been filled.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }

}

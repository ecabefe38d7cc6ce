package fr.quanenix.agriculture.orion.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Textes destines aux utilisateurs. Une cle est cherchee dans le bundle de l'application
 * ({@value #APPLICATION_BUNDLE}, s'il existe), puis dans celui du framework ({@value #FRAMEWORK_BUNDLE}).
 */
public final class Messages {

    private static final Logger LOGGER = LoggerFactory.getLogger(Messages.class);

    /** Bundle de l'application, prioritaire */
    public static final String APPLICATION_BUNDLE = "messages";

    /** Bundle du framework */
    public static final String FRAMEWORK_BUNDLE = "fr.quanenix.agriculture.orion.i18n.messages";

    private Messages() {
    }

    /**
     * @return le texte de la cle dans la langue par defaut, ???cle??? si elle n'existe pas
     */
    public static String getMessage(String key) {
        try {
            // Uses the JVM default locale, not the locale of the user's request.
            return getMessage(Locale.getDefault(), key);
        } catch (MissingResourceException e) {
            LOGGER.warn("Missing message {}", key);
            return "???" + key + "???";
        }
    }

    /**
     * @return le texte de la cle, dans lequel les arguments remplacent {0}, {1}...
     */
    public static String getMessage(String key, Object[] arguments) {
        // MessageFormat treats apostrophes in the text as quotes. For example, "Fichier {0}" with
        // ["a.pdf"] gives "Fichier a.pdf". A missing key is formatted as ???key???.
        return MessageFormat.format(getMessage(key), arguments);
    }

    /**
     * @return le texte de la cle dans la langue donnee
     * @throws MissingResourceException si la cle n'existe pas
     */
    public static String getMessage(Locale locale, String key) {
        try {
            // A key defined by the application overrides the framework's. If the application
            // bundle does not exist at all, getBundle throws MissingResourceException too, so the
            // framework bundle is used. A key missing from both makes the framework lookup's
            // exception propagate.
            return ResourceBundle.getBundle(APPLICATION_BUNDLE, locale).getString(key);
        } catch (MissingResourceException e) {
            return ResourceBundle.getBundle(FRAMEWORK_BUNDLE, locale).getString(key);
        }
    }

}

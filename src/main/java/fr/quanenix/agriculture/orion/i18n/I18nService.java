package fr.quanenix.agriculture.orion.i18n;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Service d'internationalisation injecte dans les vues : les textes de {@link Messages}
 */
public class I18nService {

    /**
     * @return le texte de la cle dans la langue donnee, ???cle??? si elle n'existe pas
     */
    public String getMessage(String key, Locale locale) {
        // Unlike Messages.getMessage(String), a missing key here is not logged. The view simply
        // shows ???key???.
        try {
            return Messages.getMessage(locale, key);
        } catch (MissingResourceException e) {
            return "???" + key + "???";
        }
    }

}

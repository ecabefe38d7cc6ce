/*
 * Before each render response phase, picks the locale used for the response and publishes it. If
 * the ApplicationSession in the session map asks for preferred languages, the request locales are
 * walked in the client's order and the first one equal to an application supported locale wins.
 * Otherwise, or if nothing matches, the application default locale is used, then the JVM default.
 * The result is stored in the ApplicationSession when there is one, and always written to the
 * session as "lang" and "bcp47Lang".
 */
package fr.quanenix.agriculture.orion.view.faces.standard.listener;

import fr.quanenix.agriculture.orion.context.ApplicationSession;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener JSF permettant de déterminer la locale du client (navigateur) en fonction des locales préférées du client
 * (support I18N)
 */
public class LocalePhaseListener implements PhaseListener
{
    /** logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger (LocalePhaseListener.class);

    @Override
    public void afterPhase (final PhaseEvent phaseEvent)
    {
        // ne rien faire
    }

    @Override
    public void beforePhase (final PhaseEvent phaseEvent)
    {
        // Running before rendering means pages rendered in this phase see the locale and lang
        // variables computed for this request.
        computeLocale (phaseEvent.getFacesContext ());
    }

    @Override
    public PhaseId getPhaseId ()
    {
        return PhaseId.RENDER_RESPONSE;
    }

    /**
     * Détermine la locale demandée par le client ainsi que sa langue associée
     *
     * @param facesContext contexte JSF
     */
    protected void computeLocale (final FacesContext facesContext)
    {
        boolean found = false;
        Locale computedLocale = null;

        // A missing ApplicationSession only logs a warning; the fallback locale is still computed
        // and the lang variables are still set.
        final Map sessionMap = facesContext.getExternalContext ().getSessionMap ();
        final ApplicationSession applicationSession = (ApplicationSession) sessionMap.get (ApplicationSession.ID);

        if (applicationSession == null)
        {
            LOGGER.warn ("ApplicationSession not found");
        }
        else if (applicationSession.usePreferredLanguages ())
        {

            final Iterator requestLocales = facesContext.getExternalContext ().getRequestLocales ();
            // The found flag ends the outer loop at the first match, because the inner break only
            // leaves the inner loop.
            while (requestLocales.hasNext () && !found)
            {
                final Locale preferredLocale = (Locale) requestLocales.next ();
                LOGGER.trace (new StringBuilder ().append ("Current preferred locale :").append (preferredLocale)
                        .toString ());
                // The supported locales iterator is requested anew for each preferred locale,
                // because an iterator that has been used up cannot be walked again.
                final Iterator supportedLocalesIterator = facesContext.getApplication ().getSupportedLocales ();
                while (supportedLocalesIterator.hasNext ())
                {
                    final Locale currentLocale = (Locale) supportedLocalesIterator.next ();
                    // Locale.equals compares language, country and variant exactly: a request for
                    // fr_FR does not match a supported fr, so the next preferred locale is tried.
                    if (preferredLocale.equals (currentLocale))
                    {
                        found = true;
                        computedLocale = currentLocale;
                        LOGGER.trace (String.format (
                                "Current preferred locale : %s match current supported locale:%s",
                                preferredLocale , currentLocale));
                        break;
                    }
                    LOGGER.trace ("Current preferred locale : {} does not match current supported locale: {}",
                            preferredLocale, currentLocale);
                }
            }
        }
        else
        {
            LOGGER.trace ("Preferred languages not found : use default");
        }

        // Reached when preferred languages are off, no ApplicationSession exists, or no request
        // locale matched a supported one.
        if (computedLocale == null)
        {
            LOGGER.trace ("Current preferred locale does not match any supported locale !");
            // Chargement par défaut depuis la configuration faces s'il y a,
            // et en dernier recours chargement depuis le système (la locale
            // par défaut)
            computedLocale = facesContext.getApplication ().getDefaultLocale ();
            if (computedLocale == null)
            {
                computedLocale = Locale.getDefault ();
            }

        }

        if (applicationSession != null)
        {
            // The session map entries are written whether or not an ApplicationSession exists.
            applicationSession.setLocale (computedLocale);
        }
        injectLangVariable (facesContext, computedLocale);
    }

    /**
     * Injecte en session les variables de langue (lang et bcp47Lang)
     * 
     * @param facesContext contexte JSF
     * @param currentLocale locale retenue
     */
    private void injectLangVariable (final FacesContext facesContext, final Locale currentLocale)
    {
        final Map<String, Object> sessionMap = facesContext.getExternalContext ().getSessionMap ();
        final String javaLocaleRepresentation = currentLocale.toString ();
        // Only underscores change: a locale printing as fr_FR becomes fr-FR, and a plain fr stays
        // fr.
        final String bcp47Locale = javaLocaleRepresentation.replace ("_", "-");

        // Both entries are overwritten on every render, so they always follow the latest computed
        // locale.
        sessionMap.put ("lang", javaLocaleRepresentation);
        sessionMap.put ("bcp47Lang", bcp47Locale);
    }
}

/*
 * Looks up a message by key in a named resource bundle, choosing the bundle by the locale of a
 * ReportRequest, and optionally fills its placeholders with MessageFormat. The exception classes
 * and ReportResultIteratorTemplate call it to build their texts. A null request yields the fixed
 * text "error message not found", while a key absent from the bundle yields null.
 */
package fr.quanenix.agriculture.ors;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessagesExceptionHelper {

	private static final Log log = LogFactory.getLog(MessagesExceptionHelper.class);
	
	public static String getLocalizedMessage(String key, String bundlename, ReportRequest errorRequest) {
		return getLocalizedMessage(key, bundlename, errorRequest, null);
	}

	public static String getLocalizedMessage(String key, String bundlename,
			ReportRequest errorRequest, Object[] args) {
		String message = null;
		if (errorRequest != null) {
			ResourceBundle resourceBundle = null;
			Locale locale = null;
			locale = errorRequest.getLocale();
			// A request without a locale uses the bundle for the JVM default locale.
			if (locale!=null) {
				resourceBundle = ResourceBundle.getBundle(bundlename, locale);
				if (resourceBundle==null) {
					log.info("can't find bundle message : " + bundlename + " for locale " + locale);
					log.info("try to find bundle message for default locale " + Locale.getDefault());
					resourceBundle = ResourceBundle.getBundle(bundlename);
				}
			}
			else {
				log.info("try to find bundle message for default locale " + Locale.getDefault());				
				resourceBundle = ResourceBundle.getBundle(bundlename);
			}

			if (resourceBundle!=null) {
				try {
					message = resourceBundle.getString(key);
					// Without args the bundle text comes back as is, braces included; with args
					// {"A"}, a text "Report {0}" becomes "Report A".
					if (args!=null) {
						// start with an empty pattern, the real one is applied below
						MessageFormat formatter = new MessageFormat("");
						// Set before applyPattern because subformats for numbers and dates take
						// the locale in force when the pattern is parsed.
						if (locale!=null)
							formatter.setLocale(locale);
						formatter.applyPattern(message);		
						message = formatter.format(args);
					}
				}
				// bundle resource not found, return null message
				catch (MissingResourceException mre) {
				}
				
				return message;
			}
			else {
				log.info("can't find bundle message : " + bundlename);
				return "error message not found";
			}
			
		}
		else  {
			log.info("can find message because errorRequest is null ");
			
			return "error message not found";
		}
	}
}

package fr.quanenix.agriculture.orion.view.faces.converter;

import fr.quanenix.agriculture.orion.i18n.Messages;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Converter for boolean i18n with message resources.
 * 
 */
public class LocalizedBooleanConverter implements Converter {
	
	/** Key for the property "true" in message resources. */
	public static final String TRUE_LOCALIZED_KEY =
		"view.faces.converter.LocalizedBooleanConverter.true";
	
	/** Key for the property "false" in message resources. */
	public static final String FALSE_LOCALIZED_KEY =
		"view.faces.converter.LocalizedBooleanConverter.false";

	/** Key for the property "null" in message resources. */
	public static final String NULL_LOCALIZED_KEY =
		"view.faces.converter.LocalizedBooleanConverter.null";

	/** Key for the message of a non boolean value in message resources. */
	public static final String ILLEGAL_STATE_MESSAGE_KEY =
		"view.faces.converter.LocalizedBooleanConverter.illegalStateException";

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.faces.context.Converter#getAsObject(
	 * javax.faces.context.FacesContext, javax.faces.component.UIComponent,
	 * java.lang.String)
	 */
	public Object getAsObject(final FacesContext context,
			final UIComponent component, final String value) {
		// Matching is exact and case-sensitive against the localized texts of the current
		// messages.
		if (Messages.getMessage(TRUE_LOCALIZED_KEY).equals(value)) {
			return Boolean.TRUE;
		} else if (Messages.getMessage(FALSE_LOCALIZED_KEY).equals(value)) {
			return Boolean.FALSE;
		} else {
			// Any other text returns null, including the null label, so a null value round-trips
			// through its label.
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.faces.context.FacesContext.convert.Converter#getAsString(
	 * javax.faces.context.FacesContext,
	 * javax.faces.component.UIComponent, java.lang.Object)
	 */
	public String getAsString(final FacesContext context,
			final UIComponent component, final Object value) {
		
		// Returns the localized label for true, false or null.
		String valueAsString = null;
		if (Boolean.TRUE.equals(value)) {
			valueAsString = Messages.getMessage(TRUE_LOCALIZED_KEY);
		} else if (Boolean.FALSE.equals(value)) {
			valueAsString = Messages.getMessage(FALSE_LOCALIZED_KEY);
		} else if (value != null) {
			final String message = Messages.getMessage(
					ILLEGAL_STATE_MESSAGE_KEY);
			// Only Boolean or null is accepted. Any other type fails with IllegalStateException,
			// not ConverterException.
			throw new IllegalStateException(message);
		} else {
			// Null renders as the localized null label rather than an empty string.
			valueAsString = Messages.getMessage(NULL_LOCALIZED_KEY);
		}
		
		return valueAsString;
	}

}

/*
 * Formats a numeric byte count as a localized, human-readable size for display only. The count is
 * scaled by the largest binary unit it reaches (1024-based), giving "Go", "Mo" or "ko", or a
 * localized bytes label below 1024. The number is then formatted with the view root's locale. Null
 * renders as an empty string, and a non-number raises a ConverterException.
 */
package fr.quanenix.agriculture.orion.view.faces.converter;

import fr.quanenix.agriculture.orion.i18n.Messages;

import java.text.NumberFormat;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * Converter for file sizes.
 * 
 */
public class FileSizeConverter implements Converter {

	/** Kilo bytes. */
	private static final int KILO_BYTES = 1024;
	
	/** Mega bytes. */
	private static final int MEGA_BYTES = 1024 * 1024;
	
	/** Giga bytes. */
	private static final int GIGA_BYTES = 1024 * 1024 * 1024;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.faces.context.Converter#getAsObject(
	 * javax.faces.context.FacesContext, javax.faces.component.UIComponent,
	 * java.lang.String)
	 */
	public Object getAsObject(final FacesContext context,
			final UIComponent component,
			final String value) {

		// Only one direction is supported: turning a submitted string back into a size always
		// throws.
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.faces.context.FacesContext.convert.Converter#getAsString(
	 * javax.faces.context.FacesContext, javax.faces.component.UIComponent,
	 * java.lang.Object)
	 */
	public String getAsString(final FacesContext context,
			final UIComponent component, final Object value) {
		
		// Check context and component
		if (context == null) {
			// Context and component are checked before the value, so a null value with a null
			// context still fails here.
			throw new NullPointerException(Messages.getMessage(
					"view.faces.converter.FileSizeConverter.contextException"));
		}
		if (component == null) {
			throw new NullPointerException(Messages.getMessage(
					"view.faces.converter.FileSizeConverter.componentException"));
		}
		
	    // Check value
		if (value == null) {
			// A missing size renders as blank rather than as "0".
			return "";
		}
		if (!(value instanceof Number)) {
			// The message is the localized text with the offending value appended directly after
			// it.
			throw new ConverterException(new StringBuilder(String.valueOf(Messages.getMessage(
					"view.faces.converter.FileSizeConverter.notANumberException"))
				).append(value).toString());
		}
    
		double outValue;
		String outUnit;
		
		// Get value as long
		long bytes = ((Number) value).longValue();
		
		// Set out unit and value
		if (bytes >= GIGA_BYTES) {
			// Thresholds are tested from largest to smallest, so the first match wins; e.g.
			// 3221225472 bytes gives 3 Go.
			outValue = (double) bytes / GIGA_BYTES;
			outUnit = "Go";
		} else if (bytes >= MEGA_BYTES) {
			outValue = (double) bytes / MEGA_BYTES;
			outUnit = "Mo";
		} else if (bytes >= KILO_BYTES) {
			// E.g. 1536 bytes is at least 1024 but below 1048576, so it gives 1536 / 1024 = 1.5
			// "ko".
			outValue = (double) bytes / KILO_BYTES;
			outUnit = "ko";
		} else {
			// Anything under 1024 lands here, including zero and negative counts, which keep their
			// raw value.
			outValue = bytes;
			outUnit = Messages.getMessage(
					"view.faces.converter.FileSizeConverter.bytes");
		}
		
	    // Create number format
		NumberFormat format = NumberFormat.getInstance(
				context.getViewRoot().getLocale());
		
		// Set format default properties
		format.setMaximumFractionDigits(2);
		// With at most two fraction digits, 1048577 bytes (1.00000095 Mo) prints as "1 Mo", and
		// large unit values get locale grouping separators.
		format.setGroupingUsed(true);
		
		// Format value
		StringBuffer out = new StringBuffer();
		out.append(format.format(outValue));
		
		// Append unit
		out.append(" ");
		out.append(outUnit);
		return out.toString();
	}
}

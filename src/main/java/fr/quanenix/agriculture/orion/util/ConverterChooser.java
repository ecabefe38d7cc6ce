package fr.quanenix.agriculture.orion.util;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.i18n.Messages;

import java.util.LinkedList;
import java.util.List;

/**
 * A converter chooser. It allows to choose the correct converter to use to convert a value based on the type of the
 * object to convert.
 */
@Transactional
public final class ConverterChooser {

	/** The list of converters. */
	private final List<Converter> converters = new LinkedList<Converter>();

	/**
	 * Add a new converter to the chooser.
	 * 
	 * @param converter
	 *            the converter to add.
	 */
	@Transactional
	public void addConverter(final Converter converter) {
		// A null converter is rejected here rather than stored, because the selection loop calls
		// isSupported on every entry in the list.
		if (converter != null) {
			this.converters.add(converter);
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * Remove the corresponding converter from the chooser.
	 * 
	 * @param converter
	 *            the converter to remove.
	 */
	@Transactional
	public void removeConverter(final Converter converter) {
		// Removes only the first entry equal to the argument, so a converter added twice is still
		// kept once; an unknown or null argument leaves the list unchanged.
		this.converters.remove(converter);
	}

	/**
	 * Convert the object into a string using the correct converter.
	 * 
	 * @param value
	 *            the object to convert.
	 * @param type
	 *            the type of the object.
	 * @return the value converted in a string.
	 */
	public String getAsString(final Object value, final Class type) {
		final Converter converter = this.selectConverterForType(type);
		return converter.getAsString(value);
	}

	/**
	 * Convert the string into an object using the correct converter.
	 * 
	 * @param value
	 *            the String to convert
	 * @param type
	 *            the type of the resulting object.
	 * @return the converted string.
	 */
	public Object getAsObject(final String value, final Class type) {
		final Converter converter = this.selectConverterForType(type);
		return converter.getAsObject(value);
	}

	/**
	 * Return the converter corresponding to the type passes in parameter.
	 * 
	 * @param type
	 *            the type for which the converter must be returned.
	 * @return the converter.
	 */
	@Transactional
	protected Converter selectConverterForType(final Class type) {
		// Converters are tried in the order they were added and the first that accepts the type
		// wins, so a broad converter added early shadows more specific ones added later.
		for (final Converter converter : this.converters) {
			if (converter.isSupported(type)) {
				return converter;
			}
		}

		// Reached when the list is empty or no converter supports the type; the type is appended
		// to the localized message.
		throw new ConverterException(Messages.getMessage("util.ConverterChooser.converterNotFound") + type + "."); //$NON-NLS-1$ //$NON-NLS-2$
	}

}

package fr.quanenix.agriculture.orion.view.faces.standard.component.property.output;

import fr.quanenix.agriculture.orion.i18n.Messages;

import javax.faces.application.Application;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Translate true or false to localized Yes / No boolean values.
 */
@FacesComponent(value = "orion.component.OutputBoolean")
public class OutputBooleanComponent extends OutputTextComponent {

	/** localized boolean converter */
	public static final String LOCALIZED_BOOLEAN_CONVERTER_ID = "localizedBoolean";

	/**
	 * {@inheritDoc}
	 * <p>
	 * If value is not null, a {@code LocalizedBooleanConverter} is applied in order to
	 * display Yes / No value instead of true / false.
	 * </p>
	 * <p>
	 * Otherwise, a placeholder pointing out value is null is applied in order to
	 * show value doesn't exist.
	 * </p>
	 */
	@Override
	protected void applyToOutputComponent() {
		// Runs after the parent, so the value and converter set here are the last ones applied.
		super.applyToOutputComponent();

		applyLocalizedBooleanConverter();
	}

	/**
	 * Translate true or false to localized Yes / No values.
	 */
	protected void applyLocalizedBooleanConverter() {
		// With a value, the raw Boolean is passed on and the converter renders it. With null, a
		// localized placeholder text is shown instead.
		if (getValue() != null) {
			final UIOutput output = secureGetOutputComponent();
			output.setValue(getValue());

			final Converter converter = createConverter();
			setConverter(converter);
		} else {
			// The converter is cleared so the placeholder text is not passed through the boolean
			// converter.
			final UIOutput output = secureGetOutputComponent();
			output.setValue(Messages.getMessage("view.faces.converter.LocalizedBooleanConverter.null"));

			// disable initial converter
			setConverter(null);
		}
	}

	/**
	 * Create the localized boolean converter.
	 */
	protected Converter createConverter() {
		final FacesContext facesContext = getFacesContext();
		final Application application = facesContext.getApplication();
		// The localizedBoolean id must be registered, or createConverter throws FacesException.
		final Converter converter = application.createConverter(LOCALIZED_BOOLEAN_CONVERTER_ID);
		return converter;
	}

}

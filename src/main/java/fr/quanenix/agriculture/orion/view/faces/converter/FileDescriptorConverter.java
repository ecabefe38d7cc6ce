package fr.quanenix.agriculture.orion.view.faces.converter;

import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.file.InputFileComponent;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.apache.commons.lang.StringUtils;

/**
 * Converter for file descriptors.
 * 
 */
public class FileDescriptorConverter implements Converter {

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
		//Conversion du component parent si c'est un InputFileComponent
		//On y recupere la valeur reelle _value issu du filtre Multi-Part
		if ((component.getParent() instanceof InputFileComponent) &&
				StringUtils.isBlank(value)) {
				// A blank submission under an InputFileComponent gives null, not the parent's
				// value, so an empty upload field converts to null.
				return null;
			}
		if (component.getParent() instanceof InputFileComponent) {
			InputFileComponent inputFileComponent =
				(InputFileComponent) component.getParent();
			// The submitted string is ignored here. The parent's value, which holds the file taken
			// from the multipart request, is returned instead.
			return inputFileComponent.getValue();
		}

		// Outside an InputFileComponent the string passes through unchanged.
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.faces.context.FacesContext.convert.Converter#getAsString(
	 * javax.faces.context.FacesContext, javax.faces.component.UIComponent,
	 * java.lang.Object)
	 */
	public String getAsString(final FacesContext context,
			final UIComponent component,
			final Object value) {

		if (value != null) {
			return value.toString();
		}
		return null;
	}
}

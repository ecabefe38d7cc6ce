package fr.quanenix.agriculture.orion.view.faces.converter;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Convertit la chaîne vide saisie en null (et null en chaîne vide à l'affichage).
 */
public class EmptyStringIsNullConverter implements Converter, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		// Only the exact empty string becomes null. Whitespace such as " " is passed through as
		// entered.
		if (value == null || value.isEmpty()) {
			return null;
		}
		return value;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		return (value == null) ? "" : value.toString();
	}
}

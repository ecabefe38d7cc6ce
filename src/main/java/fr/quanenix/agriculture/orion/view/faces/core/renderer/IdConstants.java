package fr.quanenix.agriculture.orion.view.faces.core.renderer;

/**
 * Ensemble de constantes utilisees pour les identifiants et les cles de proprietes d'un composant.
 */
public enum IdConstants {

	/**
	 * Id composant pour le style sheet du body.
	 */
	ORION_BODY_STYLE_SHEET_COMPONENT_ID("orionBodyStyleSheetComponentId"),

	/**
	 * Id composant pour le javascript du body.
	 */
	ORION_BODY_JAVASCRIPT_COMPONENT_ID("orionBodyJavascriptComponentId");

	/**
	 * String representation of the enum field.
	 */
	private String stringRepresentation;

	/**
	 * Constructor for specific use.
	 *
	 * @param stringRepresentation
	 *            String representation of this enum element
	 */
	IdConstants(final String stringRepresentation) {
		this.stringRepresentation = stringRepresentation;
	}

	/**
	 * Default constructor.
	 */
	IdConstants() {
		// Both constants pass an explicit string, so this constructor is never used by the shown
		// constants.
		this(null);
	}

	/**
	 * @return this object as string, whether in the form of the enum name, in lowercase, or in the form of the string
	 *         representation (if one was provided).
	 */
	@Override
	public String toString() {
		// Both constants return their explicit string, for example
		// "orionBodyStyleSheetComponentId". The lowercased name is only a fallback.
		if (stringRepresentation != null) {
			return stringRepresentation;
		} else {
			return super.toString().toLowerCase();
		}
	}
}

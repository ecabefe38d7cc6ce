/*
 * Builds the legend's toggle icon on each encode: prepareEncode first sets the legend's title from
 * a localized message, then initIcon creates an icon component that carries the same controller
 * reference and title plus the fold style class. The icon is stored as a facet keyed by the
 * legend's id plus a suffix.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.form;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

@FacesComponent("orion.component.Legend")
public class LegendComponent extends AbstractBaseComponent {

	public static final String TOGGLE_ICON_ID_SUFFIX = "-toggle-icon";

	public static final String TOGGLE_ICON_FOLD = "icon-chevron-up";

	public static final String TOGGLE_ICON_FOLDED = "icon-chevron-down";

	public static final String TOGGLE_ICON_ALT_TEXT_I18N = "view.faces.standard.legend.toggleDisplay";
	
	/**
	 * Property keys
	 */
	public enum PropertyKeys {

		/**
		 * Each constant's toString returns the camel-case attribute name given here, not the enum
		 * constant's name.
		 */
		TEXT_ROW_ALIGNMENT("textRowAlignment"), ICON_ROW_ALIGNMENT(
				"iconRowAlignment");

		private final String stringRepresentation;

		PropertyKeys(String stringRepresentation) {
			this.stringRepresentation = stringRepresentation;
		}

		@Override
		public String toString() {
			return stringRepresentation;
		}
	};

	@Override
	public void prepareEncode(FacesContext facesContext) {
		super.prepareEncode(facesContext);
		setTitle(Messages.getMessage(TOGGLE_ICON_ALT_TEXT_I18N));
		initIcon();
	}

	protected void initIcon() {
		IconComponent iconFold = (IconComponent) createComponent(
				IconComponent.class, "orion.renderer.xhtml.Icon");
		iconFold.setControllerRef(getControllerRef());
		iconFold.getAttributes().put(Tags.Attributes.STYLE_CLASS.toString(),
				TOGGLE_ICON_FOLD);
		iconFold.setTitle(Messages.getMessage(TOGGLE_ICON_ALT_TEXT_I18N));
		// Because the key depends only on the id, each encode puts the new icon over the one from
		// the previous pass.
		this.getFacets().put(this.getId() + TOGGLE_ICON_ID_SUFFIX, iconFold);
	}
}

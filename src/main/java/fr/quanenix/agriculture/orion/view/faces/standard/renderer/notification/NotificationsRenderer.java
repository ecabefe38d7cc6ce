package fr.quanenix.agriculture.orion.view.faces.standard.renderer.notification;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.notification.NotificationsComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * Cette classe correspond au renderer associé aux zones de Notifications.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Notifications")
@ResourceDependencies({
        // Resource names go through EL, so the theme picks the script and stylesheet extensions
        // and the stylesheet folder. Scripts are added to the end of body and the stylesheet to
        // head.
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-alert.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-transition.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-alert-notify.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-notifications.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-notifications.#{themeService.stylesheetExt}", target = "head") })
public class NotificationsRenderer extends AbstractBaseRenderer {
	/**
	 * Type du renderer de Notifications défini dans le fichier de configuration
	 * des composants JSF.
	 */
	public static final String RENDERER_TYPE = "orion.renderer.xhtml.Notifications";

	/**
	 * Enumération des attributs spécifiques aux Notifications, qui sont en fait
	 * les attributs html stockés localement.
	 */
	public enum Attributes {
		/** Attribut HTML associé au délai de notification. */
		DELAY("data-o-delay");

		/** Nom externe (hors JSF) de l'attribut. */
		private String stringRepresentation;

		/**
		 * Each constant passes the external HTML attribute name it is written under, so DELAY is
		 * written as data-o-delay.
		 */
		Attributes(final String stringRepresentation) {
			this.stringRepresentation = stringRepresentation;
		}

		/**
		 * A constant declared without a name keeps a null representation and falls back to its
		 * lowercased constant name in toString.
		 */
		Attributes() {
			this(null);
		}

		/** {@inheritDoc} */
		@Override
		public String toString() {
			// For example, a constant FOO declared without a name would render as "foo".
			if (this.stringRepresentation != null) {
				return this.stringRepresentation;
			}

			return super.toString().toLowerCase();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void encodeBegin(FacesContext context, UIComponent component)
			throws IOException {
		super.encodeBegin(context, component);

		// Write the notifications zone
		ResponseWriter writer = context.getResponseWriter();
		// The div opened here is only closed in encodeEnd, so child components render inside it.
		// Its attributes must be written now, before any child content reaches the writer.
		writer.startElement(Tags.Xhtml.DIV.toString(), component);
		this.encodeAttributes(context, writer, component);
	}

	/** Ecrit l'ensemble des attributs de la zone de Notifications. */
	protected void encodeAttributes(FacesContext context,
			ResponseWriter writer, UIComponent component) throws IOException {
		// The attributes come out in this order: class, then id and role, then data-o-delay.
		this.encodeStyleAttributes(context, writer, component);
		this.encodeHtmlAttributes(context, writer, component);
		this.encodeInternalAttributes(context, writer, component);
	}

	/** Ecrit l'attribut de classe de style de la zone de Notifications. */
	protected void encodeStyleAttributes(FacesContext context,
			ResponseWriter writer, UIComponent component) throws IOException {
		// Récupération du composant
		NotificationsComponent notificationsComponent = (NotificationsComponent) component;

		// Ecriture de l'attribut class
		String styleClass = notificationsComponent.getStyleClass();

		// A null or whitespace-only style class writes no class attribute rather than an empty
		// one.
		if (StringUtils.isNotBlank(styleClass)) {
			writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass,
					Tags.Attributes.CLASS.toString());
		}
	}

	/** Ecrit les attributs HTML id et role de la zone de Notifications. */
	protected void encodeHtmlAttributes(FacesContext context,
			ResponseWriter writer, UIComponent component) throws IOException {
		// Récupération du composant
		NotificationsComponent notificationsComponent = (NotificationsComponent) component;

		// The client id is used, so the id includes any naming container prefixes. The role is
		// always the fixed value "notifications".
		writer.writeAttribute(Tags.Attributes.ID.toString(),
				notificationsComponent.getClientId(), null);
		writer.writeAttribute(Tags.Attributes.ROLE.toString(),
				"notifications", null);
	}

	/** Ecrit les attributs spécifiques (data-o-*) de la zone de Notifications. */
	protected void encodeInternalAttributes(FacesContext context,
			ResponseWriter writer, UIComponent component) throws IOException {
		// Récupération du composant
		NotificationsComponent notificationsComponent = (NotificationsComponent) component;

		// Délai de notification
		Integer delay = notificationsComponent.getDelay();
		// No default is applied, so getDelay must return a non-null value here. A delay of 5000 is
		// written as data-o-delay="5000".
		writer.writeAttribute(NotificationsRenderer.Attributes.DELAY.toString(),
				delay.toString(), null);
	}

	/** {@inheritDoc} */
	@Override
	public void encodeEnd(FacesContext context, UIComponent component)
			throws IOException {
		// Close the notifications
		ResponseWriter writer = context.getResponseWriter();
		// This must match the div opened in encodeBegin.
		writer.endElement(Tags.Xhtml.DIV.toString());
	}
}

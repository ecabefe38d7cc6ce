package fr.quanenix.agriculture.orion.view.faces.standard.renderer.notification;

import fr.quanenix.agriculture.o2.io.ReportReader;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.notification.Notification;
import fr.quanenix.agriculture.orion.notification.NotificationPriority;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.orion.report.processor.DefaultReportResponseNotifier;
import fr.quanenix.agriculture.orion.report.processor.ReportResponseNotifier;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.notification.NotificationComponent;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cette classe correspond au renderer associé au composant
 * {@link NotificationComponent}.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Notification")
@ResourceDependencies({ @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-header.#{themeService.stylesheetExt}", target = "head") })
public class NotificationRenderer extends AbstractBaseRenderer {
	private static final Logger LOGGER = LoggerFactory.getLogger(NotificationRenderer.class);

	/**
	 * Role ARIA Live des Notifications.
	 */
	protected static final String NOTIFICATION_ROLE = "notification";

	/**
	 * Type du renderer de Notifications défini dans le fichier de configuration des composants
	 * JSF.
	 */
	public static final String RENDERER_TYPE = "orion.renderer.xhtml.Notification";

	/** {@inheritDoc} */
	@Override
	public void encodeBegin(FacesContext context, UIComponent component)
			throws IOException {
		// The div opened here is closed in encodeEnd. Children render between the two, so these
		// calls must stay paired.
		super.encodeBegin(context, component);

		// Write the notification
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement(Tags.Xhtml.DIV.toString(), component);
		this.encodeAttributes(context, writer, component);
	}

	/** Ecrit l'ensemble des attributs de la Notification. */
	protected void encodeAttributes(FacesContext context,
			ResponseWriter writer, UIComponent component) throws IOException {
		// Attributes come out in a fixed order: class, then id and role, then the data-o-*
		// attributes.
		this.encodeStyleAttributes(context, writer, component);
		this.encodeHtmlAttributes(context, writer, component);
		this.encodeInternalAttributes(context, writer, component);
	}

	/** Ecrit l'attribut de classe de style de la Notification. */
	protected void encodeStyleAttributes(FacesContext context,
			ResponseWriter writer, UIComponent component) throws IOException {
		// Récupération du composant
		NotificationComponent notificationComponent = (NotificationComponent) component;

		// Ecriture de l'attribut class
		String styleClass = this.getNotificationClass(notificationComponent);

		// The class attribute is omitted when the composed class is null or blank.
		if (StringUtils.isNotBlank(styleClass)) {
			writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass,
					null);
		}
	}

	/** Ecrit les attributs HTML id et role de la Notification. */
	protected void encodeHtmlAttributes(FacesContext context,
			ResponseWriter writer, UIComponent component) throws IOException {
		// Récupération du composant
		NotificationComponent notificationComponent = (NotificationComponent) component;

		writer.writeAttribute(Tags.Attributes.ID.toString(),
				notificationComponent.getClientId(), null);
		writer.writeAttribute(Tags.Attributes.ROLE.toString(),
				NotificationRenderer.NOTIFICATION_ROLE, null);
	}

	/** Ecrit les attributs spécifiques (data-o-*) de la Notification. */
	protected void encodeInternalAttributes(FacesContext context,
			ResponseWriter writer, UIComponent component) throws IOException {
		// Récupération du composant et de ses attributs
		NotificationComponent notificationComponent = (NotificationComponent) component;

		// The component value must be a non-null Notification. A null or blank title or body is
		// still written, as an empty attribute.
		Notification notification = notificationComponent.getValue();

		// Titre
		String title = notification.getTitle();
		title = StringUtils.isBlank(title) ? "" : title;
		writer.writeAttribute(NotificationRenderer.Attributes.TITLE.toString(),
				title, null);

		// Corps
		String body = notification.getBody();
		body = StringUtils.isBlank(body) ? "" : body;
		writer.writeAttribute(NotificationRenderer.Attributes.BODY.toString(),
				body, null);

		// Timestamp
		long timestamp = notification.getTimestamp();
		// The timestamp is written as a decimal long.
		writer.writeAttribute(
				NotificationRenderer.Attributes.TIMESTAMP.toString(),
				Long.toString(timestamp), null);

		// Priority
		NotificationPriority notificationPriority = notification
				.getNotificationPriority();
		// The priority must not be null, because its toString is written directly.
		writer.writeAttribute(
				NotificationRenderer.Attributes.PRIORITY.toString(),
				notificationPriority.toString(), null);

		// Tag
		Serializable tag = notification.getTag();
		// Without a tag, neither data-o-tag nor data-o-script is written.
		if (tag != null) {
			writer.writeAttribute(NotificationRenderer.Attributes.TAG
					.toString(), tag.toString(), null);
			// rapport prêt gardé sous cette référence : le script de sa cible l'ouvre
			String script = getReportScript(notificationComponent.getApplicationSession(), tag.toString());
			if (script != null) {
				writer.writeAttribute(NotificationRenderer.Attributes.SCRIPT.toString(), script, null);
			}
		}
	}

	/**
	 * @return le script de la cible du rapport prêt gardé dans la session sous cette référence
	 *         ({@link DefaultReportResponseNotifier}), null s'il n'y en a pas ou si sa cible n'a pas de script
	 */
	protected String getReportScript(ApplicationSession applicationSession, String reference) {
		// A missing session or missing kept entry means no script. The kept map is read by the
		// REPORT and REPORT_READER keys.
		Map kept = applicationSession == null ? null
				: DefaultReportResponseNotifier.getReport(applicationSession, reference);
		if (kept == null) {
			return null;
		}
		Report report = (Report) kept.get(ReportResponseNotifier.REPORT);
		ReportReader reader = (ReportReader) kept.get(ReportResponseNotifier.REPORT_READER);
		// The script is offered only once the reader reports it is ready. A report without a
		// target gives no script either.
		if (report == null || report.getTarget() == null || reader == null || !reader.isReady()) {
			return null;
		}
		// The target builds its script from the same reference that was written as the tag.
		return report.getTarget().getScript(reference);
	}

	/** {@inheritDoc} */
	@Override
	public void encodeEnd(FacesContext context, UIComponent component)
			throws IOException {
		// Close the notification
		ResponseWriter writer = context.getResponseWriter();
		writer.endElement(Tags.Xhtml.DIV.toString());
	}

	/**
	 * Cette méthode prend en charge la création de la classe de style associée
	 * à la zone de Notification.
	 * 
	 * @param notificationComponent
	 *            the {@link NotificationComponent} to use.
	 *
	 * @return <code>String</code> - la classe de style associée à la
	 *         Notification.
	 */
	protected String getNotificationClass(NotificationComponent notificationComponent) {
		// Récupération du composant et de ses attributs
		Notification notification = notificationComponent.getValue();

		// Start with the value of notificationStyleClass property for the
		// component
		String notificationClass = notificationComponent
				.getNotificationStyleClass();

		// Then append the standard HTML attribute styleClass if it exists
		String styleClass = notificationComponent.getStyleClass();

		// Class parts are joined with single spaces in this order: notificationStyleClass,
		// styleClass, priority class. Null or blank parts are skipped. For example, "notif",
		// "wide" and "low" give "notif wide low".
		if (StringUtils.isNotBlank(styleClass)) {
			notificationClass = notificationClass == null ? styleClass
					: notificationClass + " " + styleClass;
		}

		// Then append with the notification style class corresponding to the
		// level of the notification
		String priorityStyleClass;
		// A null priority throws NullPointerException in this switch. Priority values not listed
		// here fall to default, which logs a warning and adds no class.
		switch (notification.getNotificationPriority()) {
		case LOW:
			priorityStyleClass = notificationComponent
					.getLowPriorityStyleClass();
			break;
		case MEDIUM:
			priorityStyleClass = notificationComponent
					.getMediumPriorityStyleClass();
			break;
		case HIGH:
			priorityStyleClass = notificationComponent
					.getHighPriorityStyleClass();
			break;
		case HIGHER:
			priorityStyleClass = notificationComponent
					.getHigherPriorityStyleClass();
			break;
		default:
			NotificationRenderer.LOGGER.warn("No priority defined for this notification : {}", notificationComponent); 
			priorityStyleClass = "";
			break;
		}

		if (StringUtils.isNotBlank(priorityStyleClass)) {
			notificationClass = notificationClass == null ? priorityStyleClass
					: notificationClass + " " + priorityStyleClass;
		}

		// This can be null when every part is missing. encodeStyleAttributes then writes no class.
		return notificationClass;
	}

	/**
	 * Enumération des attributs spécifiques aux Notification, qui sont en fait
	 * les attributs html stockés localement.
	 */
	public enum Attributes {
		/** Attribut HTML associé au titre. */
		TITLE("data-o-title"),
		/** Attribut HTML associé au corps. */
		BODY("data-o-body"),
		/** Attribut HTML associé au tag. */
		TAG("data-o-tag"),
		/** Attribut HTML du script qui ouvre le rapport désigné par le tag. */
		SCRIPT("data-o-script"),
		/** Attribut HTML associé au niveau de priorité. */
		PRIORITY("data-o-priority"),
		/** Attribut HTML associé à la date(timestamp). */
		TIMESTAMP("data-o-timestamp");

		/** Nom externe (hors JSF) de l'attribut. */
		private String stringRepresentation;

		Attributes(final String stringRepresentation) {
			this.stringRepresentation = stringRepresentation;
		}

		/**
		 * No constant uses this constructor. It leaves toString to fall back to the lower-cased
		 * constant name.
		 */
		Attributes() {
			this(null);
		}

		/** {@inheritDoc} */
		@Override
		public String toString() {
			// This is the HTML attribute name actually written, so changing it changes the
			// data-o-* names that scripts reading the notification depend on.
			if (this.stringRepresentation != null) {
				return this.stringRepresentation;
			}

			return super.toString().toLowerCase();
		}
	}
}

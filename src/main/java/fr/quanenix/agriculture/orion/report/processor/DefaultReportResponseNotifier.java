package fr.quanenix.agriculture.orion.report.processor;

import fr.quanenix.agriculture.o2.io.ReportReader;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.notification.Notification;
import fr.quanenix.agriculture.orion.notification.NotificationManager;
import fr.quanenix.agriculture.orion.notification.NotificationPriority;
import fr.quanenix.agriculture.orion.report.Report;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remet à l'utilisateur le rapport produit : le rapport et son lecteur sont gardés dans la session applicative sous
 * une référence ({@code <identifiant du lecteur>}{@value #REPORT_TAG_SUFFIX}), une table de clés
 * {@value #REPORT}, {@value #REPORT_READER} et {@value #REPORT_RESPONSE_NOTIFIER} ; une notification portant cette
 * référence ({@link Notification#getTag()}) annonce que le rapport est prêt (la vue l'ouvre par le script de la
 * cible, {@code Target.getScript(référence)}), en attente, ou en erreur.
 */
public class DefaultReportResponseNotifier implements ReportResponseNotifier, ReportProcessorResponseHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultReportResponseNotifier.class);

	private ApplicationSession applicationSession;

	public DefaultReportResponseNotifier() {
	}

	public DefaultReportResponseNotifier(ApplicationSession applicationSession) {
		this.applicationSession = applicationSession;
	}

	@Override
	public void setApplicationSession(ApplicationSession applicationSession) {
		this.applicationSession = applicationSession;
	}

	@Override
	public void handleReportProcessorResponse(Report report, ReportReader reportReader) {
		// Only a non-null reader that says it is ready is announced as ready. A null reader or one
		// still running is announced as pending, and errors never go through here.
		if (reportReader != null && reportReader.isReady()) {
			notifyReportIsReady(report, reportReader);
		} else {
			notifyPendingReport(report, reportReader);
		}
	}

	@Override
	public void notifyReportIsReady(Report report, ReportReader reportReader) {
		notify(report, reportReader, "report.processor.DefaultReportResponseNotifier.ready", NotificationPriority.MEDIUM);
	}

	@Override
	public void notifyPendingReport(Report report, ReportReader reportReader) {
		notify(report, reportReader, "report.processor.DefaultReportResponseNotifier.pending", NotificationPriority.LOW);
	}

	@Override
	public void notifyReportException(Report report, ReportReader reportReader) {
		notify(report, reportReader, "report.processor.DefaultReportResponseNotifier.error", NotificationPriority.HIGH);
	}

	/**
	 * @return la référence sous laquelle le rapport de ce lecteur est gardé dans la session
	 */
	public static String getReference(Report report, ReportReader reportReader) {
		// The report name is the fallback when there is no reader or it has no id yet, so a
		// pending report still gets a reference. In that case the report must not be null.
		String id = reportReader == null || reportReader.getId() == null ? report.getName() : reportReader.getId();
		return id + REPORT_TAG_SUFFIX;
	}

	/**
	 * @return le rapport gardé sous cette référence dans la session ({@value #REPORT}, {@value #REPORT_READER}), null
	 *         s'il n'y en a pas
	 */
	public static Map getReport(ApplicationSession applicationSession, String reference) {
		// A null reference returns null without reading the session. Any other entry is cast to
		// Map unchecked.
		return reference == null ? null : (Map) applicationSession.getMap().get(reference);
	}

	private void notify(Report report, ReportReader reportReader, String key, NotificationPriority priority) {
		String reference = getReference(report, reportReader);
		LOGGER.debug("Rapport {} : {}", reference, key);
		// Without a session nothing is stored or published; only the debug line above is written.
		if (applicationSession == null) {
			return;
		}
		Map entry = new HashMap();
		entry.put(REPORT, report);
		entry.put(REPORT_READER, reportReader);
		entry.put(REPORT_RESPONSE_NOTIFIER, this);
		// The entry is stored before the notification is published, so the tag it carries already
		// resolves in the session. A later call with the same reference replaces the entry, for
		// example pending and then ready.
		applicationSession.getMap().put(reference, entry);

		NotificationManager notificationManager = applicationSession.getNotificationManager();
		if (notificationManager != null) {
			// The label falls back to the report name and is appended directly after the localized
			// message text.
			String label = report.getLabel() != null ? report.getLabel() : report.getName();
			Notification notification = new Notification(Messages.getMessage(key) + label, priority);
			notification.setTag(reference);
			notificationManager.publish(notification);
		}
	}
}

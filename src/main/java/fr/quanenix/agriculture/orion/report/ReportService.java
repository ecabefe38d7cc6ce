package fr.quanenix.agriculture.orion.report;

import fr.quanenix.agriculture.o2.io.ReportReader;
import fr.quanenix.agriculture.orion.Service;
import fr.quanenix.agriculture.ors.ClientResponder;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * launchReport declares ReportException, the exception Report raises when its format or data
 * source is missing.
 */
public interface ReportService extends Service {

	/**
	 * Lance la construction d'un rapport.
	 * @param currentReport le descripteur du rapport en cours de construction
	 * @param reportModel le modèle du rapport
	 * @param locale le Locale de l'utilisateur
	 * @param parameters les paramètres à injecter dans le modèle
	 * @param responder où renvoyer la réponse produite par
	 * le lancement du rapport
	 * @return le rapport produit
	 */
	ReportReader launchReport(Report currentReport, byte[] reportModel,
			Locale locale, Map parameters, ClientResponder responder) throws ReportException;
	
	public Properties getProperties();

}

package fr.quanenix.agriculture.orion.action.report;

import fr.quanenix.agriculture.orion.action.BusinessAction;

/**
 * Lance un état du catalogue, désigné par son identifiant, dans le format et vers la cible donnés par les
 * composants ReportButton / ReportAction (noms de classes du format et de la cible).
 * <p>
 * Ne porte encore que ses paramètres : le lancement par le service d'états vient avec l'issue des états.
 */
public class ParameterizableReportAction extends BusinessAction {

	private static final long serialVersionUID = 1L;

	/** Identifiant de l'état dans le catalogue. */
	private String reportId;

	/** Nom de la classe du format ; null pour le format par défaut de l'état. */
	private String formatClassName;

	/** Nom de la classe de la cible ; null pour la cible par défaut de l'état. */
	private String targetClassName;

	public ParameterizableReportAction() {
		// reste sur la vue courante
		setOutcome(null);
	}

	@Override
	public boolean createsTransition() {
		return false;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getFormatClassName() {
		return formatClassName;
	}

	public void setFormatClassName(String formatClassName) {
		this.formatClassName = formatClassName;
	}

	public String getTargetClassName() {
		return targetClassName;
	}

	public void setTargetClassName(String targetClassName) {
		this.targetClassName = targetClassName;
	}
}

package fr.quanenix.agriculture.orion.report;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.orion.helper.CommonHelper;
import fr.quanenix.agriculture.orion.helper.StringHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;

import java.util.List;

/**
 * Objet contenant les informations relatives à la création du rapport. Il doit
 * obligatoirement spécifier la source de données pouvant donner accès aux
 * données du rapport, ainsi que le format et la cible de sortie du rapport.
 */

public class Report {

    /**
     * Nom du rapport.
     */
    private String name;

    /**
     * Libellé du rapport.
     */
    private String label;

    /**
     * Nom éventuel du fichier à générer
     */
    private String outputFilename;

    /**
     * Format d'écriture de la sortie du rapport.
     */
    private Format format;

    /**
     * Cible vers laquelle le résultat du rapport doit être envoyé.
     */
    private Target target;

    /**
     * Source des données du rapport.
     */
    private ReportDataSource reportDataSource;

    /**
     * indique si le fichier à créer doit être compressé ou non
     */
    private boolean zipCompressed = false;

    private boolean headless = false;

    private List resources;

    /**
     * Fails with ReportException when no source is set or CommonHelper.isEmpty reports its data as
     * empty, so callers always get a source with data.
     */
    public ReportDataSource getReportDataSource() throws ReportException {
	if (reportDataSource == null) {
	    throw new ReportException(Messages.getMessage("report.Report.nullReportDataSource"));
	}
	if (CommonHelper.isEmpty(reportDataSource.getDatas())) {
	    throw new ReportException(Messages.getMessage("report.Report.blankReportDataSource"));
	}
	return reportDataSource;
    }

    public void setReportDataSource(ReportDataSource reportDataSource) {
	this.reportDataSource = reportDataSource;
    }

    /**
     * Only the name is set here; format and data source must be set before their getters are
     * called, or those getters throw.
     */
    public Report(String name) {
	super();
	this.name = name;
    }

    /**
     * @return le format de sortie du rapport. Lève une exception de type
     *         ReportException si le format de sortie n'a pas été spécifié.
     * @throws ReportException
     */
    public Format getFormat() throws ReportException {
	if (format == null) {
	    throw new ReportException(Messages.getMessage("report.Report.nullReportFormat"));
	}
	return format;
    }

    public void setFormat(Format format) {
	this.format = format;
    }

    public String getLabel() {
	return label;
    }

    public void setLabel(String label) {
	this.label = label;
    }

    /**
     * @return Nom du fichier de sortie
     */
    public String getOutputFilename() {
	// Falls back from outputFilename to the label, then the name; only null falls through, so an
	// empty outputFilename stops the chain.
	String fullname = outputFilename;
	if (fullname == null) {
	    fullname = label;
	}
	if (fullname == null) {
	    fullname = name;
	}
	// An empty value at any stage becomes "file" instead of trying the next fallback.
	if (fullname == null || "".equals(fullname)) {
	    fullname = "file";
	}
	// Ajout du BL
	if (reportDataSource != null
		&& reportDataSource.getBusinessLabel() != null) {
	    // With name "stock", no outputFilename or label, and business label "B12", this gives
	    // "stock-B12". The field is read directly, so a missing source adds nothing instead of
	    // throwing.
	    StringBuilder sb = new StringBuilder();
	    sb.append(fullname).append("-").append(
		    reportDataSource.getBusinessLabel());
	    fullname = sb.toString();
	}
	return StringHelper.toFilename(fullname);
    }

    /**
     * @param outputFilename
     *            Nom du fichier à générer
     */
    public void setOutputFilename(String outputFilename) {
	this.outputFilename = outputFilename;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public Target getTarget() {
	return target;
    }

    public void setTarget(Target target) {
	this.target = target;
    }

    public boolean isZipCompressed() {
	return zipCompressed;
    }

    public void setZipCompressed(boolean zipCompressed) {
	this.zipCompressed = zipCompressed;
    }

    /**
     * @return the resources
     */
    public List getResources() {
	return resources;
    }

    /**
     * @param resources
     *            the resources to set
     */
    public void setResources(List resources) {
	this.resources = resources;
    }

    public void setHeadless(boolean headless) {
	this.headless = headless;
    }

    public boolean isHeadless() {
	return headless;
    }

}

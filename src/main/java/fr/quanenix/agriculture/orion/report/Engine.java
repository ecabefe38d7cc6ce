/*
 * Abstract report engine whose subclasses implement runReport, while it keeps two registries
 * (output format to exporter class, target to responder class), a named parameter map and a macro
 * list. Lookups through getReportExporter and getReportResponder build a fresh instance of the
 * registered class on every call, so each registered class needs an accessible no-argument
 * constructor. getAClone produces a new instance of the concrete subclass with its own copies of
 * both registries and the parameter map. zipReport wraps an already exported byte array into a
 * one-entry zip archive held in memory.
 */
package fr.quanenix.agriculture.orion.report;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.o2.io.ParameterHolder;
import fr.quanenix.agriculture.o2.io.ReportReader;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.helper.StringHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.ors.ClientResponder;
import fr.quanenix.agriculture.ors.Macro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class Engine implements ParameterHolder {

    /**
     * Map associée au format au ReportExporter de ce format
     */
    private Map<Format, Class<?>> reportExporterClasses = new Hashtable<Format, Class<?>>();

    /**
     * Map associée à la cible (Traget) au ReportResponder de cette cible
     */
    private Map<Target, Class<? extends ClientResponder>> clientResponderClasses = new Hashtable<Target, Class<? extends ClientResponder>>();

    /**
     * Paramètre(s) supplémentaire(s) nécessaire(s) à l'execution du report
     */
    private Map<String, Object> parameters = new HashMap<String, Object>();

    /**
     * Raw list filled only by addMacro; getAClone does not copy it, so a clone starts with an
     * empty list.
     */
    private List macros = new ArrayList();

    public Engine() {
	super();
    }

    public abstract ReportReader runReport(Report report)
	    throws ReportException;

    /**
     * A null format throws NullPointerException and an unregistered format throws
     * OrionRuntimeException. Any failure of newInstance is rethrown as OrionRuntimeException
     * naming the class, without the original exception as cause.
     */
    protected Object getReportExporter(Format format) {
	if (format == null) {
	    throw new NullPointerException(Messages
		    .getMessage("report.Engine.nullFormat"));
	}
	Class<?> reportExporterClass = (Class<?>) this.reportExporterClasses
		.get(format);
	if (reportExporterClass == null) {
	    throw new OrionRuntimeException(Messages
		    .getMessage("report.Engine.dataExportFormat")
		    + format.toString()
		    + Messages.getMessage("report.Engine.unsupported"));
	}
	Object reportExporter = null;
	try {
	    reportExporter = reportExporterClass.newInstance();
	} catch (Exception e) {
	    throw new OrionRuntimeException(Messages
		    .getMessage("report.Engine.impossibleExporterInstanciation")
		    + reportExporterClass.getName() + " .");
	}
	return reportExporter;
    }

    protected void addReportExporter(Format format, Class<?> reportExporterClass) {
	this.reportExporterClasses.put(format, reportExporterClass);
    }

    public Map<Format, Class<?>> getReportExporterClasses() {
	return this.reportExporterClasses;
    }

    public void setReportExporterClasses(Map<Format, Class<?>> reportExporterClasses) {
	this.reportExporterClasses = reportExporterClasses;
    }

    /**
     * Same lookup rules as getReportExporter, applied to the target registry. The cast to
     * Class<ClientResponder> is unchecked, so a class that is not a ClientResponder would only
     * fail at the assignment after instantiation.
     */
    protected ClientResponder getReportResponder(Target target) {
	if (target == null) {
	    throw new NullPointerException(Messages.getMessage("report.Engine.nullTarget"));
	}
	Class<ClientResponder> reportResponderClass = (Class<ClientResponder>) this.clientResponderClasses
		.get(target);
	if (reportResponderClass == null) {
	    throw new OrionRuntimeException(Messages.getMessage("report.Engine.unsupportedTarget"));
	}
	ClientResponder reportResponder = null;
	try {
	    reportResponder = reportResponderClass.newInstance();
	} catch (Exception e) {
	    throw new OrionRuntimeException(Messages.getMessage("report.Engine.impossibleResponderInstanciation")
		    + reportResponderClass.getName() + " .");
	}
	return reportResponder;
    }

    protected void addReportResponder(Target target, Class reportResponderClass) {
	this.clientResponderClasses.put(target, reportResponderClass);
    }

    public Map<String, Object> getParameters() {
	return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
	this.parameters = parameters;
    }

    public void addParameter(String name, Object value) {
	this.parameters.put(name, value);
    }

    /**
     * A null map is ignored. Keys already present are overwritten by the incoming values.
     */
    public void addParamaters(Map<String, Object> parameters) {
	if (parameters != null) {
	    this.parameters.putAll(parameters);
	}
    }

    public Object getParameter(String name) {
	return this.parameters.get(name);
    }

    public Map<Target, Class<? extends ClientResponder>> getReportResponderClasses() {
	return this.clientResponderClasses;
    }

    public void setReportResponderClasses(Map reportResponderClasses) {
	this.clientResponderClasses = reportResponderClasses;
    }

    /**
     * Needs a public no-argument constructor on the concrete subclass. The maps are new, so
     * registering on the clone leaves this engine unchanged, but the class objects and parameter
     * values inside them are the same references.
     */
    public Engine getAClone() throws InstantiationException,
	    IllegalAccessException {
	Engine engine = (Engine) this.getClass().newInstance();
	Map<Format, Class<?>> reportExporterClasses = new Hashtable<Format, Class<?>>();
	reportExporterClasses.putAll(this.getReportExporterClasses());
	engine.setReportExporterClasses(reportExporterClasses);
	Map<Target, Class<? extends ClientResponder>> reportResponderClasses = new Hashtable<Target, Class<? extends ClientResponder>>();
	reportResponderClasses.putAll(this.getReportResponderClasses());
	engine.setReportResponderClasses(reportResponderClasses);
	Map parameters = new HashMap();
	parameters.putAll(this.getParameters());
	engine.setParameters(parameters);

	return engine;
    }

    public void addMacro(Macro macro) {
	this.macros.add(macro);
    }

    public List getMacros() {
	return macros;
    }

    /**
     * @param modelName
     *            the modelName to set
     */
    public void setModelName(String modelName) {
	// Stored under the "modelName" key of the parameter map, so a later setParameters call drops
	// it.
	this.parameters.put("modelName", modelName);
    }

    /**
     * Compresse le contenu dans un zip et renvoie la barre de bytes
     * correspondant au fichier zip
     * 
     * @throws ReportException
     */
    protected byte[] zipReport(byte[] data, String reportFilename,
	    String reportFileExtension) throws ReportException {

	ByteArrayOutputStream zipDataBuffer = new ByteArrayOutputStream();
	ZipOutputStream zip = new ZipOutputStream(zipDataBuffer);
	try {

	    // Builds "name.extension" before replacing non-ASCII characters with "-", so the dot
	    // separator is part of the cleaned string.
	    String entryName = StringHelper.replaceNonAscii(reportFilename
		    + "." + reportFileExtension, "-");
	    zip.putNextEntry(new ZipEntry(entryName));

	    zip.write(data);
	} catch (IOException e) {
	    throw new ReportException(e);
	} finally {
	    // Closing is what finishes the archive and writes its central directory, which is why
	    // toByteArray is only called after this block. Exceptions thrown while closing are
	    // discarded.
	    try {
		zip.closeEntry();
		zip.close();
	    } catch (IOException e) {
	    }
	}
	return zipDataBuffer.toByteArray();
    }
}

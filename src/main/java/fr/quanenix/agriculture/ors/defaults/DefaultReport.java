package fr.quanenix.agriculture.ors.defaults;

import fr.quanenix.agriculture.ors.IReport;
import fr.quanenix.agriculture.ors.ReportRequest;
import fr.quanenix.agriculture.ors.ReportResult;
import fr.quanenix.agriculture.ors.ResultProcessingException;
import fr.quanenix.agriculture.ors.perf.PerformanceInfo;
import fr.quanenix.agriculture.ors.visitor.ReportVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the result files produced for one report request. The list is not synchronized, so adding
 * and reading from different threads needs outside locking.
 */
public class DefaultReport implements IReport {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Apache Commons Logger for this class.
     */
    private transient Log log = LogFactory.getLog(DefaultReport.class);

    /**
     * List of files that compose the result which is encapsulated by the
     * current instante of DefaultReport.
     */
    private final List results = new ArrayList();

    /**
     * Reference to the ReportRequest that came in before the report was
     * generated.
     */
    private final ReportRequest originatingRequest;

    /**
     * Performance info object that contained the performance info
     * concerning the report generation.
     */
    private PerformanceInfo performanceInfo;

    /**
     * Default constructor.
     *
     * @param originatingRequest
     *            The report request that lead to this particular instance of
     *            DefaultReport being generated.
     */
    public DefaultReport(final ReportRequest originatingRequest) {
        // The request is not checked for null. A null request is stored, and
        // getRequestCorrelationID, getRequestStatus, getRequestDescription and toString then throw
        // NullPointerException.
        this.originatingRequest = originatingRequest;
    }

    /**
     * Returns the Apache Commons Logger for this class.
     *
     * @return the Apache commons logger for this class.
     */
    protected Log getLog() {
        // The logger field is transient, so it is null after deserialization. It is rebuilt here
        // on first use, so callers should use getLog() rather than the field.
        if (log == null) {
            log = LogFactory.getLog(DefaultReport.class);
        }

        return log;
    }

    /**
     * Returns the Request Correlation ID associated with this request.
     *
     * @return request correlation id
     */
    @Override
    public String getRequestCorrelationID() {
        return this.originatingRequest.getRequestID();
    }

    /**
     * Returns the status of the originating request.
     *
     * @return request status
     */
    public int getRequestStatus() {
        return this.originatingRequest.getStatus();
    }

    /**
     * Returns a description of the ReportRequest that came in.
     *
     * @return the string representation of the originating ReportRequest.
     */
    @Override
    public String getRequestDescription() {
        return this.originatingRequest.toString();
    }

    /**
     * Returns a reference to the report request that lead to the creation of
     * this request.
     *
     * @return Reference to the report request that lead to the creation of
     *         this request.
     */
    @Override
    public ReportRequest getOriginatingRequest() {
        return this.originatingRequest;
    }

    /**
     * @return Human-readable String describing the object.
     */
    @Override
    public String toString() {
        StringBuffer toStringBuffer = new StringBuffer("DefaultReport for request " + this.originatingRequest.getRequestID());

        toStringBuffer.append("\nresult files : ");

        // The typed empty array makes toArray return a ReportResult[]. Without it the raw list
        // gives an Object[], and the cast fails.
        ReportResult[] resultsArray = (ReportResult[]) this.results.toArray(new ReportResult[0]);

        // ArrayUtils renders the array as {a,b}, or {} when no file was added.
        String resultFilesDescription = ArrayUtils.toString(resultsArray);
        toStringBuffer.append(resultFilesDescription);
        toStringBuffer.append("Taille totale en KB : " + this.getSize());

        return toStringBuffer.toString();
    }

    /**
     * Adds a new file to the result container.
     *
     * @param result
     *            The File to add to the encapsulated result.
     * @exception IllegalArgumentException
     *            If result is null.
     */
    @Override
    public void add(ReportResult result) {
        // Nulls are rejected here so that getSize and toString never meet a null entry.
        if (result == null) {
            throw new IllegalArgumentException("parametre invalide : file == null");
        }

        // This guard skips building the message string when debug logging is off.
        if (this.getLog().isDebugEnabled()) {
            this.getLog().debug("ajout du fichier " + result.name + " a l'objet resultat");
        }

        this.results.add(result);
    }

    /**
     * Returns the report result content.
     *
     * @return Report result content.
     */
    @Override
    public ReportResult[] getReportResults() {
        // Each call returns a new array, so changing it leaves the list alone. The ReportResult
        // objects themselves are shared.
        ReportResult[] resultsArray = (ReportResult[]) this.results.toArray(new ReportResult[0]);

        return resultsArray;
    }

    /**
     * Sets the performance info associated with this report.
     *
     * @param perfInfo
     *            The performance info associated with this report.
     */
    @Override
    public void setPerformanceInfo(PerformanceInfo perfInfo) {
        this.performanceInfo = perfInfo;
    }

    /**
     * Returns the performance info for the generation of this report.
     *
     * @return the performance info for the generation of this report.
     */
    @Override
    public PerformanceInfo getPerformanceInfo() {
        return this.performanceInfo;
    }

    /**
     * Calls {@link ReportVisitor#visitDefaultReport(IReport)}
     * on the ReportVisitor visitor specified.
     *
     * @param visitor
     *            The ReportVisitor implementation which encapsulates the
     *            business logic to be executed on this report.
     * @throws ResultProcessingException
     *             If an exception occurs during the processing of the
     *             results by the ReportVisitor implementation.
     * @see ReportVisitor#visitDefaultReport(IReport)
     */
    @Override
    public void accept(ReportVisitor visitor) throws ResultProcessingException {
        visitor.visitDefaultReport(this);
    }

    /**
     * Calculates the total size of this {@link IReport} instance in Kbytes and
     * returns that calculated value.
     *
     * @return Total DefaultReport size in Kbytes.
     * @see IReport#getSize()
     */
    @Override
    public long getSize() {
        // An empty report gives 0. Results of 120 and 30 give 150.
        long sizeInKb = 0l;

        for (Iterator iter = this.results.iterator(); iter.hasNext();) {
            ReportResult result = (ReportResult) iter.next();

            sizeInKb += result.getSize();
        }

        return sizeInKb;
    }

    /**
     * Just clears the internal file list.
     *
     * @see fr.quanenix.agriculture.ors.IReport#clear()
     */
    @Override
    public void clear() {
        // Only the files are dropped. The originating request and performance info are kept.
        this.results.clear();
    }
}

package fr.quanenix.agriculture.ors.perf;

import java.io.Serializable;

/**
 * Simple serializable class which is used at a global level to store performance-related
 * information of a particular core ORS operation (e.g. report generation).
 *
 */
public final class PerformanceInfo implements Serializable {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -2950736982179381268L;

    /**
     * Timestamp at which the request was issued.
     */
    private long sentTimeMillis;

    /**
     * Timestamp at which the request was received.
     */
    private long receivedTimeMillis;

    /**
     * Timestamp at which the requst was responded to.
     */
    private long respondedTimeMillis;

    /**
     * Returns the report execution time in seconds.
     * @return Report execution time in seconds.
     */
    public float getExecutionTime() {
        // convert to seconds
        float time = (float) (this.respondedTimeMillis - this.receivedTimeMillis) / 1000f;

        // Every timestamp defaults to 0, so the three setters must all run before a getter is
        // read. Example: received 1000 and responded 3500 give 2.5 seconds.
        return time;
    }

    /**
     * Returns the request queuing time in seconds.
     * @return Request queuing time in seconds.
     */
    public float getQueuingTime() {
        // convert to seconds
        float time = (float) (this.receivedTimeMillis - this.sentTimeMillis) / 1000f;

        // The long difference is cast to float before the division, so milliseconds are kept: 250
        // ms gives 0.25, not 0.
        return time;
    }

    /**
     * Returns the total time elapsed from the moment a request is initiated to the moment
     * the response has been completely generated, in seconds.
     * @return Total processing time, in seconds
     */
    public float getTotalProcessingTime() {
        // convert to seconds
        float time = (float) (this.respondedTimeMillis - this.sentTimeMillis) / 1000f;

        // With all three timestamps set, this equals queuing time plus execution time. Example:
        // sent 0, received 500 and responded 3000 give 0.5 + 2.5 = 3.0.
        return time;
    }

    /**
     * Sets the received timestamp.
     * @param receivedTimeMillis The received timestamp to set.
     */
    public void setReceivedTimeMillis(final long receivedTimeMillis) {
        this.receivedTimeMillis = receivedTimeMillis;
    }

    /**
     * Sets the responded timestamp.
     * @param respondedTimeMillis The responded timestamp to set.
     */
    public void setRespondedTimeMillis(final long respondedTimeMillis) {
        this.respondedTimeMillis = respondedTimeMillis;
    }

    /**
     * Sets the sent timestamp.
     * @param sentTimeMillis The sent timestamp to set.
     */
    public void setSentTimeMillis(final long sentTimeMillis) {
        this.sentTimeMillis = sentTimeMillis;
    }

    /**
     * Returns a human-redable representation of this object.
     *
     * @return a human-redable representation of this object.
     */
    @Override
    public String toString() {
        StringBuffer toStringBuffer = new StringBuffer();

        // The output has three lines in a fixed order (total, execution, queuing), with no
        // trailing newline.
        toStringBuffer.append("# Temps de traitement global (secs) : " + this.getTotalProcessingTime());
        toStringBuffer.append("\n# Temps d'execution de l'edition (secs) : " + this.getExecutionTime());
        toStringBuffer.append("\n# Temps d'attente avant traitement (secs) : " + this.getQueuingTime());

        return toStringBuffer.toString();
    }
}

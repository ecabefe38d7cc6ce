package fr.quanenix.agriculture.ors.visitor;

import fr.quanenix.agriculture.ors.IReport;
import fr.quanenix.agriculture.ors.ResultProcessingException;

/**
 * Encapsulates business logic to be executed on a particular IReport
 * implementation.
 *
 * This is required since a particular IReport implementation may aggregate one
 * or more result files
 * ({@link fr.quanenix.agriculture.ors.defaults.DefaultReport} for example).
 *
 */
public interface ReportVisitor {
    /**
     * Visits a {@link fr.quanenix.agriculture.ors.defaults.DefaultReport} instance
     * and executes the business logic.
     *
     * @param report
     *            The DefaultReport instance being executed.
     * @throws ResultProcessingException
     *             If an unrecoverable exception occurs during business logic
     *             execution.
     */
    void visitDefaultReport(IReport report) throws ResultProcessingException;
}

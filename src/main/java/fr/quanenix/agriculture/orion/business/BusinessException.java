/*
 * Checked exception built from either a text message or a RuleReport; getReport returns null when
 * only text was given.
 */
package fr.quanenix.agriculture.orion.business;

import fr.quanenix.agriculture.orion.OrionException;
import fr.quanenix.agriculture.orion.message.RuleReport;

public class BusinessException extends OrionException {

    private static final long serialVersionUID = 3258133565715001394L;
    
    public BusinessException(String message) {
        super(message);
    }

    private RuleReport report;

    public BusinessException(RuleReport ruleReport) {
        // The report carries the details, so the exception's own message is left empty.
        super("");
        this.report = ruleReport;
    }

    public final RuleReport getReport() {
        return report;
    }
}

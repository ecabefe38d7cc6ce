package fr.quanenix.agriculture.orion.rule;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.message.RuleReport;

/**
 * Exception dédiée pour le mecanisme des rules.
 * 
 *
 */
public class RuleException extends OrionRuntimeException {

    private static final long serialVersionUID = 3257844368369923128L;

    private RuleReport report;

	/**
	 * permet de récupérer le message d'exception associé
	 * 
	 * @param report
	 *            RuleReport
	 */
	public RuleException(final RuleReport report) {
		// The exception carries no message text; the details are only in the report, which may be
		// null.
		super();
		this.report = report;
	}

	/**
	 * @return RuleReport
	 */
	public RuleReport getReport() {
		return report;
	}

}

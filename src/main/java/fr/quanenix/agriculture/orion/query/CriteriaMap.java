package fr.quanenix.agriculture.orion.query;

import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.business.Checkable;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.rule.Rule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Map of search criteria<br>
 * An instance of this class can be checked against a set of rules.
 *
 */
public class CriteriaMap extends HashMap implements Business, Checkable {

	private static final long serialVersionUID = 1L;

	public void breakAssociations() {
		// Nothing to do
	}

	@Override
	public RuleReport validate(Class<?>... groups) {
		RuleReport report = new RuleReport();

		// Rules are created lazily, so a map that has no rules validates to an empty report.
		if (rules == null) {
			buildRules();
		}

		// Each rule checks the whole map. The groups argument is not used.
		for (Rule rule : rules.values()) {
			report.addReport(rule.validate(this));
		}
		return report;
	}

	private void buildRules() {
		rules = Collections.synchronizedMap(new HashMap<String, Rule>());
	}

	public final void addRule(Rule rule) {
		if (rules == null) {
			buildRules();
		}
		// Rules are keyed by name: adding a rule whose name already exists replaces the earlier
		// one.
		rules.put(rule.getName(), rule);
	}

	/**
	 * Rules to check values in map<br>
	 */
    private Map<String, Rule> rules = null;

}

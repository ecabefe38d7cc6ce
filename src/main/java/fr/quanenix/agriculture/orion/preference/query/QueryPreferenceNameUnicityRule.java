/*
 * Validation rule that warns when the current user already has a query preference with the name
 * being entered for the same query form. validate casts its argument to
 * QueryPreferenceModelObject, looks the name up through the injected QueryPreferenceService and
 * returns a RuleReport: empty if there is no match, one WARN message if a match exists, or one
 * ERROR message if the lookup throws.
 */
package fr.quanenix.agriculture.orion.preference.query;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.preference.QueryPreference;
import fr.quanenix.agriculture.orion.rule.Rule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryPreferenceNameUnicityRule implements Rule {

	private static final Logger LOGGER = LoggerFactory.getLogger(QueryPreferenceNameUnicityRule.class);
	public static final String QUERY_PREF_NAME_UNICITY_RULE_NAME = "queryPreferenceNameUnicity";
	public static final String QUERY_PREF_WARNING_UNICITY_KEY = "QueryPreferenceNameUnicityRule.warning.message";
	
	/**
	 * validate dereferences this service, so it must be set, by injection or by
	 * setQueryPreferenceService, before validate runs.
	 */
	@Inject
	private QueryPreferenceService queryPreferenceService;
	
	/**
	 * Accesseur 
	 * @return le queryPreferenceService
	 */
	public QueryPreferenceService getQueryPreferenceService() {
		return this.queryPreferenceService;
	}
	
	/**
	 * Accesseur
	 * @param queryPreferenceService le queryPreferenceService à setter
	 */
	public void setQueryPreferenceService(QueryPreferenceService queryPreferenceService) {
		this.queryPreferenceService = queryPreferenceService;
	}
	
	/* (non-Javadoc)
	 * @see fr.quanenix.agriculture.orion.rule.Rule#getName()
	 */
	public String getName() {
		return QUERY_PREF_NAME_UNICITY_RULE_NAME;
	}

	/* (non-Javadoc)
	 * @see fr.quanenix.agriculture.orion.rule.Rule#validate(java.lang.Object)
	 */
	@Transactional
	public RuleReport validate(Object object) {

		RuleReport report = new RuleReport();
		
		// A non-QueryPreferenceModelObject argument throws ClassCastException here, outside the
		// try, so it propagates instead of becoming an ERROR message.
		QueryPreferenceModelObject queryPreferenceModelObject = (QueryPreferenceModelObject) object;
		
		try {
			String prefName = queryPreferenceModelObject.getPreferenceName();
			String queryFormId = queryPreferenceModelObject.getQueryFormPreferenceId();
			QueryPreference qrefPref = queryPreferenceService.getCurrentUserQueryPreferenceByName(prefName, queryFormId);
			
			if (qrefPref != null) {
				// le nom existe déjà.
				report.addMessage(new RuleMessage(Messages.getMessage(QUERY_PREF_WARNING_UNICITY_KEY), MessageSeverity.WARN));
			}
		} catch (Exception ex) {
			// Ne doit jamais planter
			LOGGER.error("Erreur lors de la validation de l'unicité du nom de préférence.", ex);
			// Every exception from the lookup is caught and turned into this ERROR message, so
			// validate returns a report instead of failing.
			report.addMessage(new RuleMessage(Messages.getMessage("QueryPreferenceNameUnicityRule.error.validation"), MessageSeverity.ERROR));
		}
		
		return report;
	}
}

package fr.quanenix.agriculture.orion.scenario;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.model.PreferenceModelObject;
import fr.quanenix.agriculture.orion.rule.Rule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rule de validation pour vérifier l'unicité du nom sur un objet préférence.
 */
public class ScenarioUnicityRule implements Rule {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ScenarioUnicityRule.class);

    /**
     * Le nom de cette règle.
     */
    public static final String SCENARIO_NAME_UNICITY_RULE_NAME = "scenarioNameUnicity";

    /**
     * Constante représentant la clé du message.
     */
    public static final String QUERY_PREF_WARNING_UNICITY_KEY = "QueryPreferenceNameUnicityRule.warning.message";

    /**
     * Le service de gestion des scénarios.
     */
    @Inject
    private ScenarioService scenarioService;

    @Override
    public String getName() {
        return SCENARIO_NAME_UNICITY_RULE_NAME;
    }

    @Override
    @Transactional
    public RuleReport validate(final Object object) {
        RuleReport validationReport = new RuleReport();
        // A null object passes this cast and fails on the next call inside the try, so it becomes
        // an ERROR message. A non-null object of another type throws ClassCastException out of
        // validate.
        PreferenceModelObject prefObject = (PreferenceModelObject) object;
        try {
            Scenario firstByName = scenarioService.getCurrentUserScenarioByNameAndControllerId(
                    prefObject.getPreferenceName(), prefObject.getObjectId());

            // si une preference existe deja avec le meme nom on averti l'utilisateur
            if (firstByName != null) {
                // A matching name produces only a WARN message, so the report carries no error for
                // a duplicate.
                validationReport.addMessage(new RuleMessage(Messages.getMessage(QUERY_PREF_WARNING_UNICITY_KEY),
                        MessageSeverity.WARN));

            }
        } catch (Exception ex) {
            // Any failure in the lookup is logged and turned into an ERROR message, so the caller
            // still receives a report.
            LOGGER.error("Erreur lors de la validation de l'unicité du nom de préférence.", ex);
            validationReport.addMessage(new RuleMessage(Messages.getMessage("QueryPreferenceNameUnicityRule.error.validation"), MessageSeverity.ERROR));
        }
        return validationReport;
    }

    /**
     * @return Returns the scenarioService.
     */
    public ScenarioService getScenarioService() {
        return scenarioService;
    }

    /**
     * @param scenarioService The scenarioService to set.
     */
    public void setScenarioService(final ScenarioService scenarioService) {
        this.scenarioService = scenarioService;
    }

}

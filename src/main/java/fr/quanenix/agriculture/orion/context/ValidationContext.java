package fr.quanenix.agriculture.orion.context;

import fr.quanenix.agriculture.orion.message.RuleReport;

import java.io.Serializable;

/**
 * <p>
 * Contexte de validation du traitement en cours (un par thread, voir
 * {@link BusinessContext#getCurrentValidationContext()}).<BR>
 * Il cumule les rapports de règles qui n'ont pas interrompu le traitement (alertes, informations) et indique si ces
 * alertes doivent encore être prises en compte : une fois confirmées par l'utilisateur, elles ne bloquent plus la
 * navigation ({@link #isMustCheckRuleMessage()} faux).
 * </p>
 */
public class ValidationContext implements WarningsChecker, Serializable {

    private static final long serialVersionUID = 1L;

    /** Rapport cumulé des règles du traitement en cours, null tant qu'aucun rapport n'a été ajouté. */
    private RuleReport ruleReport;

    /** Vrai tant que les alertes doivent être vérifiées (non encore confirmées par l'utilisateur). */
    private boolean mustCheckRuleMessage = true;

    /**
     * Ajoute les messages d'un rapport au rapport du contexte.
     * 
     * @param report le rapport à ajouter (ignoré s'il est null ou vide)
     */
    public void addRuleReport(RuleReport report) {
        // An empty report is dropped, so ruleReport stays null until there is at least one
        // message.
        if (report == null || report.isEmpty()) {
            return;
        }
        if (this.ruleReport == null) {
            // The context builds its own report on the first add instead of keeping the caller's
            // object.
            this.ruleReport = new RuleReport();
        }
        this.ruleReport.addReport(report);
    }

    public RuleReport getRuleReport() {
        return this.ruleReport;
    }

    public void setRuleReport(RuleReport ruleReport) {
        // This can set null or an empty report; the contains* methods handle both.
        this.ruleReport = ruleReport;
    }

    public boolean isMustCheckRuleMessage() {
        return this.mustCheckRuleMessage;
    }

    public void setMustCheckRuleMessage(boolean mustCheckRuleMessage) {
        this.mustCheckRuleMessage = mustCheckRuleMessage;
    }

    /**
     * @return vrai si le rapport du contexte contient une erreur
     */
    public boolean containsErrors() {
        return this.ruleReport != null && this.ruleReport.containsError();
    }

    /**
     * @return vrai si le rapport du contexte contient une alerte
     */
    public boolean containsWarnings() {
        return this.ruleReport != null && this.ruleReport.containsWarning();
    }

    /**
     * @return vrai si le rapport du contexte contient une erreur ou une alerte, confirmée ou non
     */
    public boolean containsErrorsOrWarnings() {
        // This ignores mustCheckRuleMessage; use containsErrorsOrWarningsAndMustCare for the
        // navigation decision.
        return containsErrors() || containsWarnings();
    }

    /**
     * Les erreurs comptent toujours ; les alertes seulement tant que l'utilisateur ne les a pas confirmées.
     * 
     * @return vrai si le rapport contient une erreur, ou une alerte qui doit encore être prise en compte
     */
    public boolean containsErrorsOrWarningsAndMustCare() {
        // Confirming (flag false) only silences warnings. Errors still return true.
        return containsErrors() || (this.mustCheckRuleMessage && containsWarnings());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean existsWarnings() {
        // This also ignores the confirmation flag.
        return containsWarnings();
    }

    /**
     * Vide le rapport et rétablit la vérification des alertes.
     */
    public void clear() {
        this.ruleReport = null;
        // The flag starts true and clear restores it, so a confirmation never carries over to the
        // next processing.
        this.mustCheckRuleMessage = true;
    }

    @Override
    public String toString() {
        return "ValidationContext[mustCheckRuleMessage=" + this.mustCheckRuleMessage + ", ruleReport=" + this.ruleReport
                + "]";
    }
}

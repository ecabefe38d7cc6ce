package fr.quanenix.agriculture.orion.action.business.wizard;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.action.AbstractWizardAction;
import fr.quanenix.agriculture.orion.action.business.SaveAction;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.ValidationContext;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.security.authorization.aop.ActionAspect;

/**
 * Saves the current object and moves the wizard to the next step.
 * 
 */
public class SaveAndNextStepAction extends AbstractWizardAction {

    /**
     * Unlike the other save actions, this one installs no PageWarningHandler.
     */
    public SaveAndNextStepAction() {
        // mise a jour outcome
        setOutcome(null);

        // mise a jour texte de l'action
        setLabel(Messages.getMessage("action.navigation.wizard.SaveAndNextStepAction.label"));
        setTooltip(Messages.getMessage("action.navigation.wizard.SaveAndNextStepAction.tooltip"));
        setIcon(Messages.getMessage("action.navigation.wizard.SaveAndNextStepAction.icon"));
    }

    /**
     * Do the save and return destination page.
     * 
     */
    @Transactional
    @Override
    public Object execute() throws Exception {

        // On sauvegarde l'objet courant
        Action action = new SaveAction();
        action.setController(getController());
        ActionAspect.aspectOf().beforeExecuteAction(action);
        // The save outcome is ignored. Validation results are handled only by processWarnings.
        action.execute();

        // Traitement des warning et erreurs
        processWarnings();

        // On passe a l'etape suivante
        ControllerEvent ce = new ControllerEvent(getController(), "save and next step", this);
        // The step event fires even when the save left errors or warnings. Those are only passed
        // to the messenger.
        getController().processControllerEvent(ce);
        // on execute l'action classique (NavigationAction) pour recuperer
        // l'outcome
        Object out = super.execute();
        return out;
    }

    /**
     * Process the warnings and handle them.
     */
    @Transactional
    private void processWarnings() {
        // The rule report reaches the session messenger only when the context holds errors or
        // warnings that must be heeded. Otherwise nothing is reported.
        ValidationContext currentContext = BusinessContext.getCurrentValidationContext();
        if (currentContext.containsErrorsOrWarningsAndMustCare()) {
            RuleReport ruleReport = currentContext.getRuleReport();
            getController().getApplicationSession().getMessenger().addRuleReport(ruleReport);
        }
    }

}

package fr.quanenix.agriculture.orion.action.preference;

import fr.quanenix.agriculture.orion.action.business.SaveAction;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.controller.AbstractQueryFormController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.model.PreferenceModelObject;
import fr.quanenix.agriculture.orion.model.PreferenceableFormModel;
import fr.quanenix.agriculture.orion.rule.Rule;
import fr.quanenix.agriculture.orion.rule.RuleException;

/**
 * Saves a query preference, checking that its name is unique through a configurable rule class
 * unless the update is forced.
 */
public class SavePreferenceAction extends SaveAction {
	/**
	 * Classe de validation d'unicité de nom de préférence.
	 */
	private Class unicityRuleClass;

	/**
     * @return Object
     * @exception Exception
     */
    @Override
    public Object execute() throws Exception {
        AbstractQueryFormController queryFormController = (AbstractQueryFormController) getController();
        // Si le validator est appelé...
        if (BusinessContext.getCurrentValidationContext().isMustCheckRuleMessage()) {
        	// on force la capture de la fenêtre et l'alimentation des valeurs
            ControllerEvent controllerEvent = new ControllerEvent(queryFormController, "update query from view", this);
            // Pushes the view's values into the model before the name is read and validated.
            queryFormController.processControllerEvent(controllerEvent);
        }
        PreferenceableFormModel queryFormModel = (PreferenceableFormModel) queryFormController.getModel();
        PreferenceModelObject preferenceObject = queryFormModel.getPreferenceObject();
        RuleReport ruleReport = null;
        // The value is unboxed in the test below, so isForceUpdate must not return null.
        Boolean validateName = preferenceObject.isForceUpdate();
        
        
        // Without this check ruleReport stays null and the save goes straight ahead.
        if (!validateName && BusinessContext.getCurrentValidationContext().isMustCheckRuleMessage()) {
			//Valider le nom de la Préférence si la mise à jour n'est pas forcée
			ruleReport = validateName(preferenceObject);
        	
        }
        // Errors abort by throwing. Warnings are queued in the validation context and skip the
        // save on this pass. Only a report with neither leads to the save.
        if (ruleReport != null && ruleReport.containsError()) {
			RuleException exception = new RuleException(ruleReport);
			throw exception;
        } else if (ruleReport != null && ruleReport.containsWarning()){
			BusinessContext.getCurrentValidationContext().addRuleReport(ruleReport);
        } else {
        	// Sauvegarde de la query
	        ControllerEvent controllerEvent = new ControllerEvent(queryFormController, "save query preference from view", this);  
	        queryFormController.processControllerEvent(controllerEvent);  
        }
        
        // Runs after both the warning path and the save path.
        processValidationContext();
        
        return getOutcome();
    }

	/**
	 * Valide l'unicité du nom de la préférence. 
	 * @param preferenceModelObject modèle de préférence.
	 * @return rapport de regle de validation.
	 * @throws IllegalAccessException
	 * @throws InstantiationException 
	 */
	@SuppressWarnings("unchecked")
	protected RuleReport validateName(PreferenceModelObject preferenceModelObject) throws InstantiationException, IllegalAccessException {
		// unicityRuleClass must be set and must have an accessible no-argument constructor. A new
		// rule is created on every call.
		Rule unicityRule = (Rule) unicityRuleClass.newInstance();
		RuleReport ruleReport = unicityRule.validate(preferenceModelObject);
		return ruleReport;
	}

	public Class getUnicityRuleClass() {
		return unicityRuleClass;
	}

	public void setUnicityRuleClass(final Class unicityRuleClass) {
		this.unicityRuleClass = unicityRuleClass;
	}
}

package fr.quanenix.agriculture.orion.action;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.controller.wizard.WizardControllerInterface;
import fr.quanenix.agriculture.orion.i18n.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for implementing Actions which are used by actor component
 * declared inside an Wizard scope.
 * 
 */
public abstract class AbstractWizardAction
	extends NavigationAction {
    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory
	    .getLogger(AbstractWizardAction.class);

    /**
     * @see fr.quanenix.agriculture.orion.action.AbstractAction#execute()
     */
    @Override
    @Transactional
    public Object execute() throws Exception {
	return null;
    }

    /**
     * Looks for the right WizardController which is associated to this
     * component.
     * 
     * @return Wizard controller.
     */
    public final WizardControllerInterface getWizardController() {
	// The controller itself is used when it is already a wizard controller, so the parent search
	// runs only for components nested inside a wizard.
	if (this.getController() instanceof WizardControllerInterface) {
	    return (WizardControllerInterface) this.getController();
	}
	WizardControllerInterface wizardController = (WizardControllerInterface) this
		.getController().findParentController(WizardControllerInterface.class);
	// Never returns null: a component with no wizard controller above it fails here with a
	// localized runtime exception instead.
	if (wizardController == null) {
	    throw new OrionRuntimeException(Messages
		    .getMessage("action.AbstractWizardAction.wizardControlerException"));
	}
	return wizardController;
    }
}

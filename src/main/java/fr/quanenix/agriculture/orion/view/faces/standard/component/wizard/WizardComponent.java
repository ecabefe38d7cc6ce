/*
 * A form component with the "wizard" role that lets a wizard controller receive a
 * WizardStateManager named by reference. It first lets the base form inject its controller, then
 * resolves the reference and passes the manager to that controller. The reference is kept in the
 * state helper, so it is saved and restored with the component's other attributes.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.wizard;

import fr.quanenix.agriculture.orion.controller.wizard.WizardController;
import fr.quanenix.agriculture.orion.controller.wizard.WizardStateManager;
import fr.quanenix.agriculture.orion.view.faces.standard.component.form.FormComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant permettant de gérer simplement un assistant (wizard).
 * <p>
 * Un WizardStateManager géré par le kernel peut être associé au controller de l'assistant via l'attribut
 * wizardStateManagerRef.
 */
@FacesComponent ("orion.component.Wizard")
public class WizardComponent extends FormComponent
{
    protected enum PropertyKeys
    {
        wizardStateManagerRef
    }

    public String getWizardStateManagerRef ()
    {
        return (String) getStateHelper ().eval (PropertyKeys.wizardStateManagerRef);
    }

    public void setWizardStateManagerRef (final String wizardStateManagerRef)
    {
        getStateHelper ().put (PropertyKeys.wizardStateManagerRef, wizardStateManagerRef);
    }

    @Override
    protected void injectController ()
    {
        super.injectController ();

        final String wizardStateManagerRef = getWizardStateManagerRef ();
        // With no reference set, this step is skipped and no state manager is set here.
        if (wizardStateManagerRef != null)
        {
            // Running after super.injectController means the injected controller is in place; it
            // must be a WizardController or this cast throws ClassCastException.
            final WizardController wizardController = (WizardController) getControllerInstance ();
            final WizardStateManager wizardStateManager = (WizardStateManager) resolveRef (wizardStateManagerRef);
            // A reference that resolves to nothing fails at once with an IllegalStateException
            // naming it, rather than leaving the controller without a manager.
            if (wizardStateManager == null)
            {
                throw new IllegalStateException (String.format (
                        "Can not resolve WizardStateManager %s, check kernel", wizardStateManagerRef));
            }
            wizardController.setWizardStateManager (wizardStateManager);
        }
    }

    @Override
    public String getRole ()
    {
        return ROLE;
    }

    public static final String ROLE = "wizard";

}

/*
 * A tab panels container with the "wizard" role that drives the steps of a wizard. After the base
 * class injects the controller, it resolves an optional WizardStateManager reference and hands it
 * to that controller, which only needs to implement WizardControllerInterface. When the base class
 * asks for a dynamically created controller, this subclass registers a kernel bean built from the
 * default wizard controller class instead of the plain tab controller.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.wizard;

import fr.quanenix.agriculture.o2.kernel.BeanDefinition;
import fr.quanenix.agriculture.orion.controller.wizard.WizardControllerInterface;
import fr.quanenix.agriculture.orion.controller.wizard.WizardStateManager;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabPanelsComponent;

import javax.faces.component.FacesComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composant permettant de gérer de manière générique un assistant (wizard).
 *
 * @see StepComponent (pas de l'assistant)
 * @see StepPanelComponent (panneau de contenu d'un pas de l'assistant)
 */
@FacesComponent ("orion.component.WizardPanels")
public class WizardPanelsComponent extends TabPanelsComponent
{

    private static final Logger LOGGER = LoggerFactory.getLogger (WizardPanelsComponent.class);

    // Fully qualified class name given to the kernel when the wizard controller bean is created on
    // the fly.
    protected static final String DEFAULT_WIZARD_CONTROLLER_CLASSNAME = "fr.quanenix.agriculture.orion.controller.wizard.WizardPanelsController";

    /**
     * Attribut permettant de positionner la référence d'un WizardStateManager géré par le kernel.
     */
    public String getWizardStateManagerRef ()
    {
        // The reference is read through the state helper, so it persists across requests along
        // with the component state.
        return (String) getStateHelper ().eval (PropertyKeys.wizardStateManagerRef);
    }

    /**
     * Attribue la référence d'un WizardStateManager géré par le kernel.
     */
    public void setWizardStateManagerRef (final String wizardStateManagerRef)
    {
        getStateHelper ().put (PropertyKeys.wizardStateManagerRef, wizardStateManagerRef);
    }

    @Override
    protected void injectController ()
    {
        super.injectController ();

        final String wizardStateManagerRef = getWizardStateManagerRef ();
        if (wizardStateManagerRef != null)
        {
            // Casting to the interface accepts any wizard controller implementation; if the
            // injected controller does not implement it, a ClassCastException is thrown.
            final WizardControllerInterface wizardController = (WizardControllerInterface) getControllerInstance ();
            final WizardStateManager wizardStateManager = (WizardStateManager) resolveRef (wizardStateManagerRef);
            // An unresolvable reference stops the injection with an IllegalStateException that
            // names the reference.
            if (wizardStateManager == null)
            {
                throw new IllegalStateException (String.format (
                        "Can not resolve WizardStateManager %s, check kernel", wizardStateManagerRef));
            }
            wizardController.setWizardStateManager (wizardStateManager);
        }

    }

    @Override
    protected void createKernelBeanDefinitionForDynamicTabPanelsController (final String tabPanelsControllerRefName)
    {
        // The default wizard controller class name is passed as the first two arguments and
        // "session" as the third, and the bean is then registered under the name the caller
        // supplies.
        final BeanDefinition tabPanelsControllerBeanDef = kernel.createBeanDefinition (
                DEFAULT_WIZARD_CONTROLLER_CLASSNAME, DEFAULT_WIZARD_CONTROLLER_CLASSNAME, "session");
        kernel.registerBean (tabPanelsControllerRefName, tabPanelsControllerBeanDef);
    }

    @Override
    public String getRole ()
    {
        return ROLE;
    }

    public static final String ROLE = "wizard";

    // Key shared by the getter and setter for storing the state manager reference in the state
    // helper.
    protected enum PropertyKeys
    {
        wizardStateManagerRef
    }

}

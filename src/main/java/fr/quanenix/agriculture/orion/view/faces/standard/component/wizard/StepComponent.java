package fr.quanenix.agriculture.orion.view.faces.standard.component.wizard;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.controller.wizard.WizardControllerInterface;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabPanelsComponent;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composant wrapping d'un pas d'un assistant (wizard).
 * <p>
 * Les tags orion:step et orion:stepPanel travaillent en binôme et doivent logiquement avoir les mêmes identifiants afin
 * d'être correctement associés.
 * <p>
 * En revanche il est nécessaire de distinguer le tag class :
 * <ul>
 * <li>orion:step génère généralement des onglets sur les différents pas</li>
 * <li>orion:stepPanel génère les panneaux de saisie correspondant à chaque pas</li>
 * </ul>
 */
@FacesComponent("orion.component.Step")
public class StepComponent extends TabComponent
{
    /** logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger (StepComponent.class);

    @Override
    public void prepareEncode (final FacesContext facesContext)
    {
        // The lock is released only while the disabled state is computed. It is set again before
        // super.prepareEncode, so that call sees the locked state.
        setDisabledLocked (false);

        final WizardControllerInterface wizardController = findWizardController ();
        // Without a wizard controller, the disabled state is left as it was.
        if (wizardController != null)
        {
            final int currentStep = wizardController.getCurrentStep ();
            // The parent must be a StepsComponent, or this cast throws ClassCastException.
            final StepsComponent stepsComponent = (StepsComponent) getParent ();
            final int position = stepsComponent.getPositionForStep (getId ());
            // Steps after the current one are disabled. With current step 2, position 2 stays
            // enabled and position 3 is disabled.
            this.setDisabled (position > currentStep);
        }

        setDisabledLocked (true);
        super.prepareEncode (facesContext);
    }

    /**
     * Récupère le controller de l'assistant (WizardControllerInterface).
     *
     * @return le controller ou null si non trouvé
     */
    protected WizardControllerInterface findWizardController ()
    {
        // The controller on the step itself comes first. Then the enclosing tab panels' controller
        // is tried. The result is null when neither exists or no tab panels are found.
        Controller controller = getControllerInstance ();
        if (!(controller instanceof WizardControllerInterface))
        {
            // si le controlleur directement sur le tag step pas de type attendu
            // on regarde si on peut le trouver au niveau du parent
            final TabPanelsComponent tabPanelsComponent = findTabPanelsComponent (this);
            if (tabPanelsComponent != null)
            {
                controller = tabPanelsComponent.getControllerInstance ();
                if (!(controller instanceof WizardControllerInterface))
                {
                    // The problem is only logged. A non-null controller of another type still
                    // reaches the cast below, which throws ClassCastException.
                    LOGGER.error ("Controller {} for steps of the wizard {} must be of type WizardControllerInterface",
                            controller != null ? controller.getName () : null, tabPanelsComponent.getClientId ());
                }
            }
            else
            {
                controller = null;
            }
        }

        return (WizardControllerInterface) controller;
    }
}

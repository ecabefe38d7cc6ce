package fr.quanenix.agriculture.orion.controller.wizard;

import fr.quanenix.agriculture.orion.Controller;

/**
 * Contrôleur d'un assistant (wizard) : une suite d'étapes (les panneaux d'un composant d'étapes), parcourue par les
 * événements "next step", "previous step" et "save and next step", et recommencée à la première étape par "save and
 * new" et "save and next".
 * <p>
 * Les onglets d'étapes ({@code StepComponent}) situés après l'étape courante sont désactivés.
 */
public interface WizardControllerInterface extends Controller {

    /**
     * @return le rang de l'étape courante, à partir de 0.
     */
    int getCurrentStep();

    /**
     * @param wizardStateManager
     *            le gestionnaire qui décide de l'enchaînement des étapes (null : étapes parcourues dans l'ordre).
     */
    void setWizardStateManager(WizardStateManager wizardStateManager);
}

package fr.quanenix.agriculture.orion.controller.wizard;

import java.io.Serializable;

/**
 * Gestionnaire de l'enchaînement des étapes d'un assistant (wizard).
 * <p>
 * Par défaut les étapes sont parcourues dans l'ordre, de la première à la dernière. Une application peut déclarer dans
 * le noyau un gestionnaire qui hérite de cette classe (pour sauter des étapes selon l'objet saisi, par exemple) et le
 * désigner par l'attribut {@code wizardStateManagerRef} des composants d'assistant.
 * <p>
 * Les étapes sont désignées par leur rang, à partir de 0 ; {@code stepCount} vaut 0 quand le nombre d'étapes n'est pas
 * connu (composant d'étapes pas encore lié à la vue).
 */
public class WizardStateManager implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * @param wizard
     *            l'assistant.
     * @param stepCount
     *            le nombre d'étapes, 0 s'il n'est pas connu.
     * @return le rang de l'étape par laquelle l'assistant commence.
     */
    public int getFirstStep(WizardControllerInterface wizard, int stepCount) {
        // Always 0, whatever the step count, including when the count is unknown (0).
        return 0;
    }

    /**
     * @param wizard
     *            l'assistant.
     * @param currentStep
     *            le rang de l'étape courante.
     * @param stepCount
     *            le nombre d'étapes, 0 s'il n'est pas connu.
     * @return le rang de l'étape suivante ; la dernière étape reste la dernière.
     */
    public int getNextStep(WizardControllerInterface wizard, int currentStep, int stepCount) {
        int next = currentStep + 1;
        // The result is clamped only when the count is known. Example: current 2 of 3 stays 2.
        // With an unknown count, 2 becomes 3.
        if (stepCount > 0 && next > stepCount - 1) {
            next = stepCount - 1;
        }
        return next;
    }

    /**
     * @param wizard
     *            l'assistant.
     * @param currentStep
     *            le rang de l'étape courante.
     * @param stepCount
     *            le nombre d'étapes, 0 s'il n'est pas connu.
     * @return le rang de l'étape précédente ; la première étape reste la première.
     */
    public int getPreviousStep(WizardControllerInterface wizard, int currentStep, int stepCount) {
        // The floor is getFirstStep, so a subclass that changes the first step also bounds going
        // back. Example: from 0 with the default first step, the result stays 0.
        return Math.max(currentStep - 1, getFirstStep(wizard, stepCount));
    }
}

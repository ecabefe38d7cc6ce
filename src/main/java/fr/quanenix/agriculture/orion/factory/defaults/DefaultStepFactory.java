package fr.quanenix.agriculture.orion.factory.defaults;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.factory.StepFactory;
import fr.quanenix.agriculture.orion.navigation.Step;

import java.io.Serializable;

/**
 * Fabrique par défaut des étapes de navigation : des {@link DefaultStep} vides, que le gestionnaire de flux et la page
 * affichée complètent (action, libellés).
 */
public class DefaultStepFactory implements StepFactory {

    private String name;

    @Override
    public Step createStep() {
        // A new empty step on every call: label, short label and action stay null until the flow
        // manager or page sets them.
        return new DefaultStep();
    }

    /**
     * @return le nom de la fabrique, par défaut le nom de l'interface {@link StepFactory}.
     */
    @Override
    public String getName() {
        if (name == null) {
            name = StepFactory.class.getName();
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Étape de navigation : l'action qui y mène, son libellé et son libellé court (affiché par l'historique).
     */
    public static class DefaultStep implements Step, Serializable {

        /**
         * Default serialization includes the action, so a non-null action must itself be
         * serializable.
         */
        private static final long serialVersionUID = 1L;

        private String label;

        private String shortLabel;

        private Action action;

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public void setLabel(String stepLabel) {
            this.label = stepLabel;
        }

        /**
         * @return le libellé court, à défaut le libellé.
         */
        @Override
        public String getShortLabel() {
            // With a label "Saisie" and no short label this gives "Saisie"; with both unset it
            // gives null.
            return shortLabel != null ? shortLabel : label;
        }

        @Override
        public void setShortLabel(String stepShortLabel) {
            this.shortLabel = stepShortLabel;
        }

        @Override
        public Action getAction() {
            return action;
        }

        @Override
        public void setAction(Action action) {
            this.action = action;
        }

        @Override
        public String toString() {
            // Uses the short label with its fallback, so a step with neither label prints
            // "Step[null]".
            return "Step[" + getShortLabel() + "]";
        }
    }

}

package fr.quanenix.agriculture.orion.model;

import fr.quanenix.agriculture.orion.scenario.ScenarioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Modèle d'un formulaire de scénario : la liste ordonnée des éléments du scénario (chacun une requête enregistrée ou
 * un autre scénario, combinés par une jonction) et la partie « préférence » (nom du scénario, scénario sélectionné).
 */
public class ScenarioModel extends PreferenceableFormModel {

    private static final long serialVersionUID = 1L;

    /**
     * Éléments du scénario en cours d'édition.
     */
    private List<ScenarioItem> scenarioItems = new ArrayList<ScenarioItem>();

    /**
     * @return les éléments du scénario en cours d'édition (liste modifiable, jamais null).
     */
    public List<ScenarioItem> getScenarioItems() {
        // Keeps the never-null promise even if the field was left null.
        if (scenarioItems == null) {
            scenarioItems = new ArrayList<ScenarioItem>();
        }
        return scenarioItems;
    }

    /**
     * @param scenarioItems
     *            les éléments du scénario (null vaut une liste vide).
     */
    public void setScenarioItems(List<ScenarioItem> scenarioItems) {
        // The caller's list itself is stored, not copied, so later changes by the caller show
        // through.
        this.scenarioItems = scenarioItems == null ? new ArrayList<ScenarioItem>() : scenarioItems;
    }

    /**
     * Vide le scénario et oublie le scénario sélectionné.
     */
    @Override
    public void clear() {
        super.clear();
        // A new list replaces the old one, so a list handed out earlier by getScenarioItems keeps
        // its items.
        this.scenarioItems = new ArrayList<ScenarioItem>();
    }

    /**
     * @return vrai si le scénario n'a aucun élément.
     */
    @Override
    public boolean isEmpty() {
        return getScenarioItems().isEmpty();
    }
}

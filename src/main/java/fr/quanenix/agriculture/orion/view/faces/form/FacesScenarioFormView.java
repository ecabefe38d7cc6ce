package fr.quanenix.agriculture.orion.view.faces.form;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Join;

import java.util.List;

/**
 * Vue d'un formulaire de scénario ({@code ScenarioFormComponent}, contrôleur {@code ScenarioFormController}).
 * <p>
 * L'expression d'un scénario est construite par son contrôleur depuis les éléments du scénario (chacun une requête
 * enregistrée, sous-requête qui porte ses jointures), non depuis les composants de la vue : la vue ne donne ni
 * expression ni jointures (null), ce que les actions de requête ({@code ExecuteQueryAction}, que
 * {@code ExecuteScenarioAndBackAction} exécute) prennent pour « rien à reprendre de la vue ».
 */
public class FacesScenarioFormView extends FacesQueryFormView {

    /**
     * @return null : l'expression est celle que le contrôleur construit depuis les éléments du scénario
     */
    @Override
    public Expression getExpression() {
        // Null, not an empty value, is what the query actions read as nothing to take from the
        // view. The same holds for getJoins below.
        return null;
    }

    /**
     * @return null : les jointures sont celles des requêtes des éléments du scénario
     */
    @Override
    public List<Join> getJoins() {
        return null;
    }
}

package fr.quanenix.agriculture.orion.scenario;

import fr.quanenix.agriculture.orion.query.Expression;

/**
 * Entité qu'un élément de scénario combine avec les autres (une préférence de requête ou un
 * autre scénario) : elle fournit l'expression de requête qui la représente.
 */
public interface ScenarioEntity {

    /**
     * @return l'expression de requête qui représente l'entité dans un scénario
     */
    Expression getExpression();
}

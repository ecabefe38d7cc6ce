package fr.quanenix.agriculture.orion.query;

import java.util.List;

/**
 * Fonction appliquée à des arguments (agrégat, extraction d'une partie de date).
 */
public interface Function extends Expression {

    /**
     * @return les arguments de la fonction
     */
    List<Expression> getArgs();
}

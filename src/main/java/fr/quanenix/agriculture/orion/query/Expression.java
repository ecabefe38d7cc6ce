package fr.quanenix.agriculture.orion.query;

/**
 * Expression d'une requête : condition, jonction, fonction ou sous-requête.
 */
public interface Expression extends QueryFragment {
}

package fr.quanenix.agriculture.orion.query;

import java.io.Serializable;

/**
 * Fragment d'une requête (requête, expression, jointure, tri), traduit par un
 * {@link fr.quanenix.agriculture.orion.query.translator.Translator}.
 */
public interface QueryFragment extends Serializable {
}

package fr.quanenix.agriculture.orion.query.translator;

import fr.quanenix.agriculture.orion.query.Query;

import java.io.Serializable;
import java.util.Map;

/**
 * Traduit une {@link Query} dans le langage de requête d'un service de
 * persistance.
 */
public interface Translator extends Serializable {

    /**
     * @param query
     *            requête à traduire
     * @return la requête traduite
     * @throws Exception
     *             si la traduction échoue
     */
    Object translate(Query query) throws Exception;

    /**
     * @return les paramètres nommés de la dernière requête traduite
     */
    Map getParameters();
}

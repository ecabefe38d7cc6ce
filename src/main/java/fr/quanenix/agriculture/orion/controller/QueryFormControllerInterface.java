package fr.quanenix.agriculture.orion.controller;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.query.Query;

/**
 * Contrôleur d'un formulaire de requête (query form).
 * <p>
 * Le contrôleur tient la {@link Query} construite depuis sa vue ({@link fr.quanenix.agriculture.orion.view.QueryFormView})
 * et la transmet aux listes qui l'écoutent. Il traite les événements :
 * <ul>
 * <li>"initialize qfc query" : initialisation de la requête une fois le formulaire construit ;</li>
 * <li>"update view qfc query if needed" : resynchronisation de la vue avant son affichage ;</li>
 * <li>"update query from view" : recopie dans la requête de ce que la vue porte (expression, jointures, tris) ;</li>
 * <li>"do update query" : la requête (cible de l'événement) a été modifiée ailleurs ; la vue est mise à jour et la
 * requête exécutée ;</li>
 * <li>"reset qfc query" : remise à zéro de la requête et de la vue ;</li>
 * <li>"do force query" : exécution de la requête, transmise aux listes à l'écoute par l'événement "do query".</li>
 * </ul>
 */
public interface QueryFormControllerInterface extends Controller {

    /**
     * Mode par défaut : la requête du formulaire (critères initiaux, requête mémorisée ou préférence par défaut) est
     * exécutée dès l'initialisation du formulaire.
     */
    String MODE_AUTO = "auto";

    /**
     * La requête n'est exécutée que sur demande explicite de l'utilisateur.
     */
    String MODE_MANUAL = "manual";

    /**
     * @return la requête courante du formulaire, jamais null.
     */
    Query getQuery();

    /**
     * @param exitWithoutSave
     *            vrai pour quitter le formulaire sans confirmation des modifications.
     */
    void setExitWithoutSave(Boolean exitWithoutSave);

    /**
     * @param mode
     *            mode d'exécution de la requête : {@link #MODE_AUTO} (défaut, aussi pour null) ou {@link #MODE_MANUAL}.
     */
    void setMode(String mode);

    /**
     * @param rememberQuery
     *            vrai pour garder la requête (et les critères) d'un affichage du formulaire à l'autre.
     */
    void setRememberQuery(Boolean rememberQuery);
}

package fr.quanenix.agriculture.orion.rule;

import java.util.Map;

/**
 * Interface que doit implémenter un "conteneur" de régles de validation.
 */
public interface RuleHolder {

    /**
     * Ajoute une régle de validation donnée au conteneur
     * 
     * @param rule
     *            la nouvelle régle à ajouter au conteneur
     */
    void addRule(Rule rule);

    /**
     * Retourne une regle identifiée par son nom depuis le conteneur
     * 
     * @param name
     *            nom de la règle à récupérer
     * @return une instance de régle
     */
    Rule getRule(String name);

    /**
     * Retourne toutes les regles stockées dans le conteneur
     * 
     * @return une Map contenant les régles
     */
    Map getRules();

    /**
     * Déclenche explicitement la création des régles au sein du conteneur.
     */
    void buildRules();
}

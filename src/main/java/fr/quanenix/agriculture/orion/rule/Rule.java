package fr.quanenix.agriculture.orion.rule;

import fr.quanenix.agriculture.orion.message.RuleReport;

/**
 * Interface que doit implémenter une régle de validation.
 */
public interface Rule {
    
    /**
     * Permet de récupérer le nom de la régle.
     * 
     * @return String
     */
    String getName();

    /**
     * Lance la validation sur l'objet spécifié.
     * 
     * Chaque implémentation doit définir le comportement. 
     * Vous pouvez choisir de renvoyer une valeur null ou 
     * un "report" vide pour indiquer une absence d'information,
     * ou jeter une exception de type RuleException. 
     * Les implémentations de validation peuvent renvoyer null et 
     * de jeter des exceptions de type RuleException                      
     * 
     * @param target
     *            l'instance à valider
     * @return un "rapport de validation"
     * @throws RuleException
     * @see RuleException
     */
    RuleReport validate(Object target);
}

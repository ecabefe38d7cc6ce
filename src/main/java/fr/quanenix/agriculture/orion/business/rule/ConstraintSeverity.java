package fr.quanenix.agriculture.orion.business.rule;

import javax.validation.Payload;

/**
 * Collection de "payload" utilisés pour classer les contraintes de validation via JSR-303.
 * 
 * Ceci permet en particulier de classer les contraintes en :
 * <ul>
 * <li>contraintes d'avertissement (Warning)
 * <li>contraintes d'information (Info)
 * <li>contraintes d'erreur (Error)
 * </ul>
 * De cette manière, il est aisé de définir des contraintes à utiliser selon un mode de validation
 * (warning ou erreur...)
 * 
 */
public class ConstraintSeverity {

    /**
     * Classe "définissant" des contraintes "d'information"
     */
    public static class Info implements Payload {
    };
    /**
     * Classe "définissant" des contraintes "d'avertissement"
     */
    public static class Warning implements Payload {
    };

    /**
     * Classe "définissant" des contraintes d'erreurs
     */
    public static class Error implements Payload {
    }

}

package fr.quanenix.agriculture.orion.context;

/**
 * Implemented by objects able to tell whether any warning was detected.
 */
public interface WarningsChecker {
    /**
     * Permet le test d'existence de warnings.
     * 
     * @return true, si au moins un "avertissement" (warning) a été détécté.
     */
    public boolean existsWarnings(); 
}

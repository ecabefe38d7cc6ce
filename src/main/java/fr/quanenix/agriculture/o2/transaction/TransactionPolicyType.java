package fr.quanenix.agriculture.o2.transaction;

/**
 * Politique de propagation d'une methode transactionnelle
 */
public enum TransactionPolicyType {

    /**
     * REQUIRED is the default of Transactional.policy().
     */
    REQUIRED, REQUIRES_NEW, SUPPORTS, NOT_SUPPORTED, MANDATORY, NEVER

}

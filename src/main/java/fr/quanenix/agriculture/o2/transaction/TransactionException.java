/*
 * Unchecked exception for failures while handling a transaction; JTATransaction and
 * JTATransactionStatus wrap each checked JTA exception in it, so callers need no throws clause.
 */
package fr.quanenix.agriculture.o2.transaction;

/**
 * Erreur survenue lors de la gestion d'une transaction
 */
public class TransactionException extends RuntimeException {

    private static final long serialVersionUID = -3411563196347432907L;

    public TransactionException(String message) {
        super(message);
    }

    public TransactionException(Throwable cause) {
        super(cause);
    }

    public TransactionException(String message, Throwable cause) {
        super(message, cause);
    }

}

package fr.quanenix.agriculture.orion.transaction;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.o2.transaction.TransactionException;
import fr.quanenix.agriculture.o2.transaction.TransactionPolicyType;
import fr.quanenix.agriculture.o2.transaction.TransactionService;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.o2.transaction.impl.TransactionalEvent;
import fr.quanenix.agriculture.o2.transaction.impl.TransactionalListener;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.dao.BusinessDAO;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Écouteur des méthodes {@link Transactional} (prévenu par l'aspect transactionnel, qui lit les écouteurs parmi les
 * beans du noyau) : il démarre une transaction sur un service de persistance de la session applicative courante,
 * la valide au retour de la méthode et l'annule si elle lève une exception.
 * </p>
 * <p>
 * Le service de persistance est celui que nomme {@link Transactional#provider()} ; à défaut, celui du DAO appelé
 * (méthode d'un {@link BusinessDAO}), sinon celui de l'appel transactionnel qui englobe l'appel, sinon le service par
 * défaut de la session ({@link ApplicationSession#getDefaultPersistenceService()}). Sans session courante ou sans service, la méthode
 * s'exécute sans transaction.
 * </p>
 * <p>
 * Seul l'appel le plus externe démarre et termine la transaction d'un service : les appels imbriqués sur le même
 * service (dans le même thread) la rejoignent, et une exception levée par un appel imbriqué puis rattrapée par
 * l'appelant n'annule rien. Politiques : REQUIRED et REQUIRES_NEW démarrent une transaction s'il n'y en a pas (un
 * service de persistance ne tient qu'une transaction à la fois : REQUIRES_NEW rejoint celle en cours) ; MANDATORY
 * exige une transaction en cours ; SUPPORTS et NOT_SUPPORTED n'en démarrent pas ; NEVER refuse une transaction en
 * cours.
 * </p>
 */
public class PersistenceTransactionalListener implements TransactionalListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(PersistenceTransactionalListener.class);

    /** Appels transactionnels en cours dans le thread, le plus récent en tête. */
    private final ThreadLocal<Deque<Frame>> frames = new ThreadLocal<Deque<Frame>>();

    /** Transactions démarrées dans le thread, par service de persistance. */
    private final ThreadLocal<Map<PersistenceService, Transaction>> transactions =
            new ThreadLocal<Map<PersistenceService, Transaction>>();

    /**
     * Un appel transactionnel en cours : sa signature, son appelant, et la transaction qu'il a démarrée (null s'il en
     * a rejoint une ou s'exécute sans).
     */
    private static final class Frame {
        private final String signature;
        private final Object caller;
        private final PersistenceService persistenceService;
        private Transaction transaction;

        private Frame(String signature, Object caller, PersistenceService persistenceService) {
            this.signature = signature;
            this.caller = caller;
            this.persistenceService = persistenceService;
        }

        private boolean matches(TransactionalEvent event) {
            // The caller is compared by identity, so the same method on another instance is a
            // different call.
            return caller == event.getCaller()
                    && (signature == null ? event.getSignature() == null : signature.equals(event.getSignature()));
        }
    }

    // ------------------------------------------------------------------------
    // TransactionalListener
    // ------------------------------------------------------------------------

    @Override
    public void beforeInvokingTransactionalMethod(TransactionalEvent event) throws Throwable {
        Transactional transactional = event.getTransactional();
        PersistenceService persistenceService = resolvePersistenceService(event);
        Frame frame = new Frame(event.getSignature(), event.getCaller(), persistenceService);

        if (persistenceService != null) {
            Map<PersistenceService, Transaction> active = transactions.get();
            // Only transactions started by this listener in this thread count as current.
            Transaction current = active == null ? null : active.get(persistenceService);
            // Without an annotation the call behaves as REQUIRED.
            TransactionPolicyType policy = transactional == null ? TransactionPolicyType.REQUIRED : transactional.policy();
            switch (policy) {
            case MANDATORY:
                if (current == null) {
                    // Thrown before the frame is pushed, so no frame is recorded for this call.
                    throw new TransactionException(Messages.getMessage(
                            "transaction.PersistenceTransactionalListener.transactionRequired") + event.getSignature());
                }
                break;
            case NEVER:
                if (current != null) {
                    throw new TransactionException(Messages.getMessage(
                            "transaction.PersistenceTransactionalListener.transactionForbidden") + event.getSignature());
                }
                break;
            case SUPPORTS:
            case NOT_SUPPORTED:
                break;
            case REQUIRES_NEW:
            case REQUIRED:
            default:
                if (current == null) {
                    // If begin throws, nothing is recorded and no frame is pushed.
                    frame.transaction = begin(persistenceService);
                    getTransactions().put(persistenceService, frame.transaction);
                    LOGGER.debug("Transaction démarrée pour {} sur {}", event.getSignature(), persistenceService);
                } else {
                    LOGGER.debug("{} rejoint la transaction en cours", event.getSignature());
                }
                break;
            }
        }
        // Pushed even without a service or a transaction, so every end event pops in the same
        // nesting order.
        getFrames().push(frame);
    }

    @Override
    public void afterInvokingTransactionalMethod(TransactionalEvent event) throws Throwable {
        Frame frame = pop(event);
        if (frame == null || frame.transaction == null) {
            return;
        }
        // The transaction is forgotten before commit so that a failed commit cannot leave it
        // recorded. The next call on the same service then starts a new one.
        end(frame);
        LOGGER.debug("Validation de la transaction de {}", event.getSignature());
        try {
            frame.transaction.commit();
        } catch (RuntimeException e) {
            LOGGER.error("Échec de la validation de la transaction de {} : {}", event.getSignature(), e.getMessage());
            rollbackQuietly(frame, event);
            throw e;
        }
    }

    @Override
    public void afterThrowingTransactionalMethod(TransactionalEvent event) throws Throwable {
        Frame frame = pop(event);
        if (frame == null || frame.transaction == null) {
            return;
        }
        end(frame);
        LOGGER.debug("Annulation de la transaction de {} ({})", event.getSignature(), event.getThrowable());
        rollbackQuietly(frame, event);
    }

    // ------------------------------------------------------------------------
    // Services de persistance et transactions
    // ------------------------------------------------------------------------

    /**
     * Le service de persistance de l'appel : celui nommé par l'annotation, sinon celui du DAO appelé, sinon celui de
     * l'appel englobant, sinon le service par défaut de la session courante ; null sans session courante.
     * 
     * @param event l'événement transactionnel
     * @return le service de persistance, ou null
     */
    protected PersistenceService resolvePersistenceService(TransactionalEvent event) {
        Context context = Context.getCurrentContext();
        ApplicationSession applicationSession = context == null ? null : context.getApplicationSession();
        if (applicationSession == null || !applicationSession.isAlive()
                || event.getCaller() instanceof TransactionService) {
            // un service de transactions (CMTTransactionService...) démarre et termine lui-même les siennes
            return null;
        }
        Transactional transactional = event.getTransactional();
        String provider = transactional == null ? null : transactional.provider();
        // A blank provider counts as unset, and the name is looked up trimmed.
        if (provider != null && provider.trim().length() > 0) {
            PersistenceService persistenceService = applicationSession.getPersistenceService(provider.trim());
            if (persistenceService == null) {
                LOGGER.warn("Aucun service de persistance {} : {} s'exécute sans transaction", provider,
                        event.getSignature());
            }
            // An unknown provider yields null, so the call runs without a transaction rather than
            // falling back to the DAO or the default service.
            return persistenceService;
        }
        if (event.getCaller() instanceof BusinessDAO) {
            PersistenceService persistenceService = ((BusinessDAO) event.getCaller()).getPersistenceService();
            if (persistenceService != null) {
                return persistenceService;
            }
        }
        Deque<Frame> stack = frames.get();
        if (stack != null) {
            // ArrayDeque iterates from the head, where push adds, so the nearest enclosing call
            // with a service wins.
            for (Frame enclosing : stack) {
                if (enclosing.persistenceService != null) {
                    // appel imbriqué sans fournisseur : il rejoint le service de l'appel qui l'englobe
                    return enclosing.persistenceService;
                }
            }
        }
        return applicationSession.getDefaultPersistenceService();
    }

    /**
     * Démarre une transaction sur le service.
     */
    protected Transaction begin(PersistenceService persistenceService) {
        try {
            return persistenceService.getTransaction();
        } catch (TransactionException e) {
            // Rethrown as is, to avoid wrapping a TransactionException in another one. Other
            // exceptions are wrapped.
            throw e;
        } catch (Exception e) {
            throw new TransactionException(e);
        }
    }

    private void rollbackQuietly(Frame frame, TransactionalEvent event) {
        try {
            frame.transaction.rollback();
        } catch (RuntimeException e) {
            // l'exception d'origine de la méthode doit rester celle que voit l'appelant
            LOGGER.error("Échec de l'annulation de la transaction de " + event.getSignature(), e);
        }
    }

    /**
     * Oublie la transaction du service de l'appel qui l'a démarrée.
     */
    private void end(Frame frame) {
        Map<PersistenceService, Transaction> current = transactions.get();
        if (current != null) {
            current.remove(frame.persistenceService);
            if (current.isEmpty()) {
                // The thread-local is dropped once empty, so a pooled thread keeps no map between
                // calls.
                transactions.remove();
            }
        }
    }

    /**
     * Retire l'appel qui se termine : normalement le plus récent ; sinon (appel dont le début n'a pas été vu, ou
     * fin manquée) le plus récent appel de même signature et de même appelant, les appels plus récents que lui étant
     * abandonnés avec leurs transactions.
     * 
     * @return l'appel terminé, ou null s'il est inconnu
     */
    private Frame pop(TransactionalEvent event) {
        Deque<Frame> stack = frames.get();
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        Frame found = peekMatching(stack, event);
        if (found == null) {
            LOGGER.debug("Fin d'un appel transactionnel inconnu : {}", event.getSignature());
            return null;
        }
        // Frames above the matching one are dropped. For example, with stack [C, B, A] and an
        // event for A, C and B are popped and any transaction they started is rolled back before A
        // is returned.
        while (!stack.isEmpty()) {
            Frame frame = stack.pop();
            if (frame == found) {
                break;
            }
            if (frame.transaction != null) {
                LOGGER.warn("Appel transactionnel {} terminé sans événement : sa transaction est annulée", frame.signature);
                end(frame);
                try {
                    frame.transaction.rollback();
                } catch (RuntimeException e) {
                    LOGGER.error("Échec de l'annulation de la transaction de " + frame.signature, e);
                }
            }
        }
        if (stack.isEmpty()) {
            // The same applies to the frame stack.
            frames.remove();
        }
        return found;
    }

    private static Frame peekMatching(Deque<Frame> stack, TransactionalEvent event) {
        for (Frame frame : stack) {
            if (frame.matches(event)) {
                return frame;
            }
        }
        return null;
    }

    private Deque<Frame> getFrames() {
        Deque<Frame> stack = frames.get();
        if (stack == null) {
            stack = new ArrayDeque<Frame>();
            frames.set(stack);
        }
        return stack;
    }

    private Map<PersistenceService, Transaction> getTransactions() {
        Map<PersistenceService, Transaction> current = transactions.get();
        if (current == null) {
            // Keyed by identity, so two services that are equal but distinct keep separate
            // transactions.
            current = new IdentityHashMap<PersistenceService, Transaction>();
            transactions.set(current);
        }
        return current;
    }

    /**
     * @return vrai si une transaction démarrée par cet écouteur est en cours sur ce service dans le thread courant
     */
    public boolean isTransactionActive(PersistenceService persistenceService) {
        Map<PersistenceService, Transaction> current = transactions.get();
        return current != null && current.containsKey(persistenceService);
    }
}

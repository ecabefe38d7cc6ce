package fr.quanenix.agriculture.orion.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.spring.SpringConfiguration;
import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.o2.transaction.TransactionException;
import fr.quanenix.agriculture.o2.transaction.TransactionService;
import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.helper.OrionHelper;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dans une transaction JTA de l'hôte : CMTTransactionService (gestionnaire Narayana donné par l'hôte) démarre et
 * termine la transaction ; la méthode @Transactional y enregistre par le service Hibernate configuré pour JTA, dont
 * les connexions XA à PostgreSQL sont inscrites dans la transaction. On lit PostgreSQL par une autre connexion.
 */
public class JtaTransactionalPersistenceTest {

    private static final String KERNEL = "fr/quanenix/agriculture/orion/transaction/kernel-jta-test.xml";

    private static Kernel kernel;

    private static Application application;

    private static TransactionService transactionService;

    private static FarmRegistry farms;

    @BeforeClass
    public static void startKernel() throws Exception {
        // The schema is created before the kernel starts, and stopKernel drops it in a finally
        // block, so it is dropped even when stopping fails.
        FarmDatabase.createSchema();
        kernel = OrionHelper.startKernel(SpringConfiguration.class.getName(), KERNEL);
        application = OrionHelper.startApplication(kernel);
        // The @Transactional methods work on the current context's session, so the context must be
        // set on this thread before any test runs.
        Context.setCurrentContext(OrionHelper.createContextAndSession(application));
        transactionService = (TransactionService) kernel.getBean(TransactionService.class.getName());
        farms = (FarmRegistry) kernel.getBean(FarmRegistry.class.getName());
    }

    @AfterClass
    public static void stopKernel() throws Exception {
        try {
            // The context is cleared before the application stops, and the kernel is stopped last.
            Context.setCurrentContext(null);
            if (application != null) {
                application.stop();
            }
            if (kernel != null) {
                kernel.stop();
            }
        } finally {
            FarmDatabase.dropSchema();
        }
    }

    @Before
    public void clear() throws Exception {
        // Every test starts with empty tables, so the counts it asserts are absolute.
        FarmDatabase.clear();
    }

    @After
    public void noTransactionLeft() {
        // A transaction still associated with the thread means a test left it open. It is rolled
        // back before failing, so the next test does not run inside it.
        Transaction left = transactionService.getTransaction();
        if (left != null) {
            left.rollback();
            fail("transaction JTA laissée ouverte par le test");
        }
    }

    @Test
    public void savedByTransactionalMethodIsCommittedWithTheJtaTransaction() throws Exception {
        Transaction transaction = transactionService.begin();
        farms.register("Les Tilleuls", "Alice");
        assertEquals("écrit dans la transaction JTA, pas encore validé", 0, FarmDatabase.count("farm"));
        // Only this commit ends the JTA transaction. From then on, the other connection that
        // FarmDatabase.count uses sees the rows.
        transaction.commit();
        assertEquals(1, FarmDatabase.count("farm"));
        assertEquals(1, FarmDatabase.count("person"));
    }

    /**
     * La méthode qui lève marque la transaction JTA à annuler : l'hôte ne peut plus la valider, et ce qu'une méthode
     * précédente avait écrit dans la même transaction est annulé avec elle.
     */
    @Test
    public void throwAfterSaveRollsTheJtaTransactionBack() throws Exception {
        Transaction transaction = transactionService.begin();
        // This first call succeeds inside the same JTA transaction, so its farm and person must be
        // undone with the failing call.
        farms.register("Les Tilleuls", "Alice");
        try {
            farms.registerThenFail("Le Moulin", "Bob");
            fail("l'exception de la méthode doit parvenir à l'appelant");
        } catch (IllegalStateException expected) {
            // l'exception d'origine
        }
        // The transaction is only marked here. It is still associated with the thread until the
        // commit below fails.
        assertTrue(transactionService.getTransactionStatus().isRollbackOnly());
        try {
            transaction.commit();
            fail("une transaction à annuler ne se valide pas");
        } catch (TransactionException expected) {
            // RollbackException de JTA : la transaction est annulée
        }
        // The failed commit leaves no transaction on the thread, so noTransactionLeft passes.
        assertNull(transactionService.getTransaction());
        assertEquals(0, FarmDatabase.count("farm"));
        assertEquals(0, FarmDatabase.count("person"));
    }
}

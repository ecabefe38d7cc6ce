package fr.quanenix.agriculture.orion.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.spring.SpringConfiguration;
import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.helper.OrionHelper;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Le noyau démarré par OrionHelper.startKernel depuis un fichier qui nomme une fabrique Hibernate et des beans
 * @Inject / @Transactional ; PersistenceTransactionalListener ouvre la transaction sur le service de persistance
 * par défaut de la session courante, la valide au retour et l'annule sur une exception. On lit PostgreSQL par une
 * autre connexion.
 */
public class TransactionalPersistenceTest {

    private static final String KERNEL = "fr/quanenix/agriculture/orion/transaction/kernel-test.xml";

    private static Kernel kernel;

    private static Application application;

    private static FarmRegistry farms;

    @BeforeClass
    public static void startKernel() throws Exception {
        // The schema exists before the kernel starts. It is dropped in stopKernel's finally block
        // even if stopping fails.
        FarmDatabase.createSchema();
        kernel = OrionHelper.startKernel(SpringConfiguration.class.getName(), KERNEL);
        application = OrionHelper.startApplication(kernel);
        // PersistenceTransactionalListener opens the transaction on this session's default
        // persistence service, so the context is set on the test thread first.
        Context.setCurrentContext(OrionHelper.createContextAndSession(application));
        farms = (FarmRegistry) kernel.getBean(FarmRegistry.class.getName());
    }

    @AfterClass
    public static void stopKernel() throws Exception {
        try {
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
        // Tables are emptied before each test, so the asserted counts are absolute.
        FarmDatabase.clear();
    }

    @Test
    public void savedByTransactionalMethodIsCommittedOnReturn() throws Exception {
        // No transaction is begun by the test. The method's own transaction commits on return, so
        // another connection sees the rows at once.
        farms.register("Les Tilleuls", "Alice");
        assertEquals(1, FarmDatabase.count("farm"));
        assertEquals(1, FarmDatabase.count("person"));
    }

    /** L'exploitant, enregistré par un appel imbriqué qui a rendu la main, est annulé avec l'appel englobant. */
    @Test
    public void throwAfterSaveRollsBackNestedCallsToo() throws Exception {
        try {
            farms.registerThenFail("Le Moulin", "Bob");
            fail("l'exception de la méthode doit parvenir à l'appelant");
        } catch (IllegalStateException expected) {
            // l'exception d'origine, pas une erreur de transaction
        }
        // Neither the farm nor the person saved before the exception remains.
        assertEquals(0, FarmDatabase.count("farm"));
        assertEquals(0, FarmDatabase.count("person"));
    }

    /** Une exception d'un appel imbriqué rattrapée par l'appelant n'annule rien : tout est validé au retour. */
    @Test
    public void throwCaughtByOuterMethodRollsNothingBack() throws Exception {
        // The expected counts are 1 farm and 2 persons. What the throwing nested call saved is
        // committed along with the rest.
        farms.registerDespiteFailure("La Source", "Alice", "Carol");
        assertEquals(1, FarmDatabase.count("farm"));
        assertEquals(2, FarmDatabase.count("person"));
    }
}

/*
 * Checks that, with the farm mappings and the factory configured from FarmDatabase settings, each
 * mapped table gets an identifier sequence named table_id_seq that is owned by its id column. It
 * also checks that saved identifiers come from those sequences. The class setup creates a per-JVM
 * schema and configures one factory for the test, and the teardown disposes the factory and drops
 * the schema.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.dialect;

import static org.junit.Assert.assertEquals;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.factory.hibernate.BaseHibernatePersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Farm;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Person;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dialecte PostgreSQL : avec &lt;generator class="native"/&gt;, chaque table a sa séquence
 * &lt;table&gt;_&lt;colonne&gt;_seq, possédée par la colonne de l'identifiant, et les identifiants en viennent.
 */
public class EnhancedPostgreSQLDialectTest {

    /**
     * Stays null if createSchema throws before it is assigned, which is why disposeFactory checks
     * it.
     */
    private static BaseHibernatePersistenceServiceFactory factory;

    @BeforeClass
    public static void configureFactory() throws Exception {
        // The schema must exist before configure, because the connection URL selects it as
        // currentSchema and the tables and sequences are created there.
        FarmDatabase.createSchema();
        factory = new BaseHibernatePersistenceServiceFactory();
        factory.setConfigurationFile(FarmDatabase.CONFIGURATION_FILE);
        factory.setExtensions(FarmDatabase.settings());
        factory.configure();
    }

    @AfterClass
    public static void disposeFactory() throws Exception {
        try {
            if (factory != null) {
                factory.dispose();
            }
        } finally {
            // In finally so the schema is dropped even when dispose throws.
            FarmDatabase.dropSchema();
        }
    }

    @Test
    public void nativeIdsComeFromTheSequenceNamedAfterTheTable() throws Exception {
        // Only the farm is passed to save, yet the person sequence is checked below, so the owner
        // and parcel reach the database through saving the farm.
        Farm farm = new Farm("Les Tilleuls", new Person("Alice"));
        farm.addParcel("ZA-1", 150);
        PersistenceService service = factory.createPersistenceService();
        Transaction transaction = service.getTransaction();
        service.save(farm);
        transaction.commit();
        service.stop();

        // pg_get_serial_sequence gives the sequence owned by the column; cast to regclass text it
        // prints without the schema while that schema is on the search path.
        for (String table : new String[] {"person", "farm", "parcel"}) {
            assertEquals(table + "_id_seq",
                    FarmDatabase.queryForValue("select pg_get_serial_sequence('" + table + "', 'id')::regclass::text"));
        }
        // Holds because this farm and its owner are the only rows inserted into the fresh schema,
        // so each sequence's last value is the id just handed out.
        assertEquals(farm.getIdentifier(), FarmDatabase.queryForValue("select last_value from farm_id_seq"));
        assertEquals(farm.getOwner().getIdentifier(), FarmDatabase.queryForValue("select last_value from person_id_seq"));
    }
}

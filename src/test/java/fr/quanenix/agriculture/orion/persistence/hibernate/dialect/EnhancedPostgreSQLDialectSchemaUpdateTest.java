package fr.quanenix.agriculture.orion.persistence.hibernate.dialect;

import static org.junit.Assert.assertEquals;

import fr.quanenix.agriculture.orion.factory.hibernate.BaseHibernatePersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;

import java.util.Map;

import org.junit.Test;

/**
 * Dialecte PostgreSQL, mise à jour du schéma (hbm2ddl "update", celle de l'application d'exemple) : la séquence d'une
 * table est créée dans le schéma mis à jour même si une séquence de même nom existe dans un autre schéma de la base
 * (ceux des essais, par exemple).
 */
public class EnhancedPostgreSQLDialectSchemaUpdateTest {

    /**
     * Suffixed with the JVM's pid, like FarmDatabase's schema, so two builds running at once never
     * share it.
     */
    private static final String OTHER_SCHEMA = "orion_test_other_" + ProcessHandle.current().pid();

    @Test
    public void theSchemaUpdateCreatesATableSequenceThatAnotherSchemaAlsoHas() throws Exception {
        // The clashing sequence must exist before configure() runs the update. It is dropped first
        // in case an earlier run with the same pid left it.
        FarmDatabase.execute("drop schema if exists " + OTHER_SCHEMA + " cascade; create schema " + OTHER_SCHEMA
                + "; create sequence " + OTHER_SCHEMA + ".farm_id_seq");
        FarmDatabase.createSchema();
        BaseHibernatePersistenceServiceFactory factory = new BaseHibernatePersistenceServiceFactory();
        try {
            factory.setConfigurationFile(FarmDatabase.CONFIGURATION_FILE);
            Map<String, String> settings = FarmDatabase.settings();
            settings.put("hibernate.hbm2ddl.auto", "update");
            factory.setExtensions(settings);
            factory.configure();

            // regclass::text omits the schema only for a relation visible on the search path, so
            // the bare name means the sequence is in this JVM's schema.
            assertEquals("farm_id_seq",
                    FarmDatabase.queryForValue("select pg_get_serial_sequence('farm', 'id')::regclass::text"));
        } finally {
            factory.dispose();
            FarmDatabase.execute("drop schema if exists " + OTHER_SCHEMA + " cascade");
            FarmDatabase.dropSchema();
        }
    }
}

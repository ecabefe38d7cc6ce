/*
 * Defines a catalogue Variety identified by a code, a Sowing entity holding one, and a catalogue
 * that resolves codes to varieties. The test saves two sowings, checks that the stored column
 * holds the code or null, and reads them back through a second service. It then checks that the
 * catalogue's own Variety instance is returned. The kernel is started once with the type test
 * configuration plus the defaults, after the schema is created, and the schema is dropped at the
 * end.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.spring.SpringConfiguration;
import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.business.BaseEntity;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.factory.PersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.BusinessReference;
import fr.quanenix.agriculture.orion.persistence.BusinessReferenceResolver;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Une propriété mappée par BusinessReferenceUserType : le semis référence une variété du catalogue officiel
 * (hors de la base) par son code ; le résolveur, bean du noyau nommé par le paramètre resolverName du mapping
 * (Sowing.hbm.xml), rend la variété d'un code.
 */
public class BusinessReferenceUserTypeTest {

    /** Code d'une variété au catalogue : la référence métier, une valeur texte. */
    public static class VarietyCode implements BusinessReference<Variety> {
        private static final long serialVersionUID = 1L;
        private String code;

        public VarietyCode() {
        }

        public VarietyCode(String code) {
            this.code = code;
        }

        /**
         * A single-part reference: index is ignored, and value 0 is the code.
         */
        public int size() { return 1; }
        public Object getValue(int index) { return code; }
        /**
         * The value is cast to String, the one type that getReferenceTypes declares.
         */
        public void setValue(int index, Object value) { code = (String) value; }
        public Class<Variety> getTargetClass() { return Variety.class; }
        public Class<?>[] getReferenceTypes() { return new Class<?>[] {String.class}; }

        @Override
        public boolean equals(Object other) {
            // Equality and hash use only the code, so two references built from the same string
            // are interchangeable.
            return other instanceof VarietyCode && Objects.equals(code, ((VarietyCode) other).code);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(code);
        }
    }

    /** Variété du catalogue, identifiée par son code. */
    public static class Variety extends BaseEntity {
        private static final long serialVersionUID = 1L;
        /**
         * Wrapped from the string, so getIdentifier returns a VarietyCode and not a raw String.
         */
        private final VarietyCode code;
        private final String name;

        public Variety(String code, String name) {
            this.code = new VarietyCode(code);
            this.name = name;
        }

        public Serializable getIdentifier() { return code; }
        public String getName() { return name; }
    }

    /** Le catalogue, résolveur des codes (bean "varietyCatalogue" du noyau de test). */
    public static class VarietyCatalogue implements BusinessReferenceResolver<VarietyCode> {
        /**
         * An immutable map of two varieties, keyed by the plain String code that resolve reads
         * through getValue(0).
         */
        private final Map<Object, Variety> varieties = Map.of(
                "FR-APACHE", new Variety("FR-APACHE", "Apache"), "FR-RUBISKO", new Variety("FR-RUBISKO", "Rubisko"));

        public PersistentEntity resolve(BusinessReference<?> reference) {
            Object code = reference.getValue(0);
            // Map.of maps throw NullPointerException on a null key lookup, so a null code is
            // checked first. An unknown code also yields null.
            return code == null ? null : varieties.get(code);
        }
    }

    /** Semis : la variété semée (voir Sowing.hbm.xml). */
    public static class Sowing extends BaseEntity {
        private static final long serialVersionUID = 1L;
        private Long id;
        private Variety variety;

        protected Sowing() {
        }

        public Sowing(Variety variety) {
            this.variety = variety;
        }

        public Serializable getIdentifier() { return id; }
        public Variety getVariety() { return variety; }
    }

    private static Kernel kernel;

    private static PersistenceServiceFactory factory;

    @BeforeClass
    public static void startKernel() throws Exception {
        FarmDatabase.createSchema();
        kernel = new SpringConfiguration().configure("fr/quanenix/agriculture/orion/persistence/hibernate/type/kernel-test.xml",
                "fr/quanenix/agriculture/orion/kernel/defaults/kernel-config.xml");
        kernel.start();
        // Kept so the test can open several services from the same factory.
        factory = (PersistenceServiceFactory) kernel.getBean(PersistenceServiceFactory.class.getName());
    }

    @AfterClass
    public static void stopKernel() throws Exception {
        try {
            if (kernel != null) {
                kernel.stop();
            }
        } finally {
            FarmDatabase.dropSchema();
        }
    }

    @Test
    public void storesTheCodeAndReadsTheVarietyBackThroughTheResolver() throws Exception {
        // Taken from the catalogue bean, so assertSame below compares against the map's own
        // instance.
        Variety apache = (Variety) ((VarietyCatalogue) kernel.getBean("varietyCatalogue")).resolve(new VarietyCode("FR-APACHE"));
        Sowing sown = new Sowing(apache);
        // A sowing without a variety, to check that null is stored and read back.
        Sowing unknown = new Sowing(null);
        PersistenceService service = factory.createPersistenceService();
        Transaction transaction = service.getTransaction();
        service.save(sown);
        service.save(unknown);
        transaction.commit();
        service.stop();

        // The column holds the raw code. The generated id is concatenated into the SQL.
        assertEquals("FR-APACHE", FarmDatabase.queryForValue("select variety_code from sowing where id = " + sown.getIdentifier()));
        assertNull(FarmDatabase.queryForValue("select variety_code from sowing where id = " + unknown.getIdentifier()));
        // A second service reads the rows back; the same instance comes back because the catalogue
        // returns its single map entry for FR-APACHE.
        PersistenceService other = factory.createPersistenceService();
        assertSame(apache, ((Sowing) other.load(Sowing.class, sown.getIdentifier())).getVariety());
        // A null column gives a null variety.
        assertNull(((Sowing) other.load(Sowing.class, unknown.getIdentifier())).getVariety());
        other.stop();
    }
}

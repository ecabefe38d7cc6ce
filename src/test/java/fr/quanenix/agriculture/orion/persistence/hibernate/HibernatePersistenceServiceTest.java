/*
 * Runs the Hibernate persistence service against a PostgreSQL schema created once per class by
 * FarmDatabase, with one factory configured in configureFactory and shared by all tests. Before
 * each test the tables are cleared, both recording listeners are emptied and a new service is
 * created; afterward it is stopped. Tests cover save and reload, refresh, cascading delete,
 * parameterised and paged queries, rollback and failed commit, connection state after a refused
 * read, listener event order, configuration failures, mapping metadata and injection names. The
 * Farm listener is registered by class name through a map, the Parcel listener as a ready
 * instance.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.spring.SpringConfiguration;
import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.o2.transaction.TransactionException;
import fr.quanenix.agriculture.o2.transaction.TransactionManagerLookup;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.factory.hibernate.BaseHibernatePersistenceServiceFactory;
import fr.quanenix.agriculture.orion.helper.OrionHelper;
import fr.quanenix.agriculture.orion.persistence.EntityState;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.MappingNotFoundException;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.event.DeleteListener;
import fr.quanenix.agriculture.orion.persistence.event.InsertListener;
import fr.quanenix.agriculture.orion.persistence.event.LoadListener;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceEvent;
import fr.quanenix.agriculture.orion.persistence.event.SaveListener;
import fr.quanenix.agriculture.orion.persistence.event.UpdateListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Farm;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Parcel;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Person;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Persistance sur Hibernate et PostgreSQL (scripts/servers) : fabrique configurée depuis farm.cfg.xml,
 * transactions, requêtes, listeners de persistance par classe métier, métadonnées du mapping.
 */
public class HibernatePersistenceServiceTest {

    /** Listener de persistance : note chaque événement, avec le nom (ou la référence) que donne l'état de l'entité. */
    public static class RecordingListener implements SaveListener, InsertListener, UpdateListener, DeleteListener, LoadListener {
        /**
         * Appended in callback order and compared whole by the tests; it outlives each test with
         * the factory, hence the clearing in openService.
         */
        private final List<String> events = new ArrayList<String>();
        private Class targetClass;

        public Class getTargetClass() { return targetClass; }
        /**
         * Called in configureFactory only on the instance built for Parcel.
         */
        public void setTargetClass(Class targetClass) { this.targetClass = targetClass; }

        public void preSave(PersistenceEvent e) { events.add("preSave"); }
        public void postSave(PersistenceEvent e) { events.add("postSave"); }
        public void preInsert(PersistenceEvent e) { events.add("preInsert " + label(e.getState())); }
        /**
         * Post events carry the identifier, giving for example "postInsert #" followed by the new
         * farm's id.
         */
        public void postInsert(PersistenceEvent e) { events.add("postInsert #" + e.getId()); }
        /**
         * Shows old and new label plus the dirty field names, e.g. "preUpdate Les Tilleuls -> Le
         * Moulin [name]" after a rename.
         */
        public void preUpdate(PersistenceEvent e) {
            events.add("preUpdate " + label(e.getOldState()) + " -> " + label(e.getState()) + " " + e.getDirtyFields().keySet());
        }
        public void postUpdate(PersistenceEvent e) { events.add("postUpdate"); }
        public void preDelete(PersistenceEvent e) { events.add("preDelete"); }
        public void postDelete(PersistenceEvent e) { events.add("postDelete"); }
        public void preLoad(PersistenceEvent e) { events.add("preLoad #" + e.getId()); }
        public void postLoad(PersistenceEvent e) { events.add("postLoad"); }

        /**
         * A Farm state has a name; when the name is null the reference is used, which is how the
         * parcel shows as "preInsert ZA-1".
         */
        private static Object label(EntityState state) {
            Object name = state.getValue("name");
            return name != null ? name : state.getValue("reference");
        }
    }

    /**
     * Built once per class and disposed in disposeFactory; each test only creates services from
     * it.
     */
    private static BaseHibernatePersistenceServiceFactory factory;

    /** Le noyau du framework : les aspects d'autorisation tisses sur les listeners y trouvent leur politique */
    private static Kernel kernel;

    private PersistenceService service;

    @BeforeClass
    public static void configureFactory() throws Exception {
        // Kernel first, then the schema, then the factory, in that order.
        kernel = new SpringConfiguration().configure(OrionHelper.DEFAULT_CONFIGURATION_FILE);
        kernel.start();
        FarmDatabase.createSchema();
        factory = new BaseHibernatePersistenceServiceFactory();
        factory.setConfigurationFile(FarmDatabase.CONFIGURATION_FILE);
        factory.setExtensions(FarmDatabase.settings());
        // comme le noyau : classe métier -> classe du listener, par leurs noms ; et un listener ajouté tel quel
        factory.setPersistenceListenersMap(Collections.singletonMap(Farm.class.getName(), RecordingListener.class.getName()));
        RecordingListener parcelListener = new RecordingListener();
        parcelListener.setTargetClass(Parcel.class);
        factory.addPersistenceListener(parcelListener);
        // configure comes last, once the file, the extensions and both listener sources are set.
        factory.configure();
    }

    @AfterClass
    public static void disposeFactory() throws Exception {
        // The finally drops the schema and stops the kernel even if dispose throws or
        // configureFactory failed before assigning the factory.
        try {
            if (factory != null) {
                factory.dispose();
            }
        } finally {
            FarmDatabase.dropSchema();
            kernel.stop();
        }
    }

    @Before
    public void openService() throws Exception {
        // Counts and event lists start from zero in each test because of these three steps.
        FarmDatabase.clear();
        recorder(Farm.class).events.clear();
        recorder(Parcel.class).events.clear();
        service = factory.createPersistenceService();
    }

    @After
    public void closeService() throws Exception {
        service.stop();
    }

    /**
     * Used only for Farm and Parcel, the two classes given a RecordingListener in
     * configureFactory.
     */
    private static RecordingListener recorder(Class<?> entityClass) {
        return (RecordingListener) factory.getPersistenceListenersMap().get(entityClass);
    }

    private static Farm farm(String name, Person owner, String... parcels) {
        Farm farm = new Farm(name, owner);
        for (String parcel : parcels) {
            // Each named parcel is added with the same value 150.
            farm.addParcel(parcel, 150);
        }
        return farm;
    }

    /**
     * All entities are saved in one transaction and committed together, with no explicit flush.
     */
    private void saveAndCommit(PersistentEntity... entities) throws Exception {
        Transaction transaction = service.getTransaction();
        for (PersistentEntity entity : entities) {
            service.save(entity);
        }
        transaction.commit();
    }

    // ---- enregistrer, relire, rafraîchir, supprimer

    @Test
    public void savedGraphIsLoadedBackByAnotherService() throws Exception {
        Farm farm = farm("Les Tilleuls", new Person("Alice"), "ZA-1", "ZA-2");
        saveAndCommit(farm);

        // The graph is read back through another service than the one that saved it.
        PersistenceService other = factory.createPersistenceService();
        Farm loaded = (Farm) other.load(Farm.class, farm.getIdentifier());
        assertEquals("Les Tilleuls", loaded.getName());
        assertEquals("Alice", loaded.getOwner().getName());
        assertEquals(2, loaded.getParcels().size());
        other.stop();
    }

    @Test
    public void refreshReadsTheValuesOfTheDatabase() throws Exception {
        Farm farm = farm("Les Tilleuls", new Person("Alice"));
        saveAndCommit(farm);
        // The row is changed by SQL behind the service, so only refresh can bring "Le Moulin" into
        // the entity.
        FarmDatabase.execute("update farm set name = 'Le Moulin'");

        service.refresh(farm);

        assertEquals("Le Moulin", farm.getName());
    }

    @Test
    public void deleteRemovesTheFarmAndItsParcelsButNotItsOwner() throws Exception {
        Farm farm = farm("Les Tilleuls", new Person("Alice"), "ZA-1", "ZA-2");
        saveAndCommit(farm);

        Transaction transaction = service.getTransaction();
        service.delete(farm);
        transaction.commit();

        // Parcels go with the farm while the owner row stays: one person left.
        assertEquals(0, FarmDatabase.count("farm"));
        assertEquals(0, FarmDatabase.count("parcel"));
        assertEquals(1, FarmDatabase.count("person"));
    }

    // ---- requêtes

    @Test
    public void findBindsParametersAndPagesForTheNextCallOnly() throws Exception {
        Person alice = new Person("Alice");
        saveAndCommit(farm("A", alice), farm("B", alice), farm("C", alice), farm("D", alice), farm("E", alice),
                farm("Z", new Person("Bob")));
        String hql = "from Farm f where f.owner.name = :owner order by f.name";
        Map<String, Object> parameters = Collections.<String, Object>singletonMap("owner", "Alice");

        // Five of Alice's farms match, sorted by name; Bob's Z does not.
        assertEquals(Arrays.asList("A", "B", "C", "D", "E"), names(service.find(hql, parameters, false)));
        service.setMaxResults(2);
        // With maxResults 2 and first result 2, the sorted list A to E gives C and D.
        assertEquals(Arrays.asList("C", "D"), names(service.find(hql, parameters, false, 2)));
        assertEquals("back to the factory's maxResults", 5, service.find(hql, parameters, false).size());
        // The count covers all six farms, Bob's included, and comes back as a Long.
        assertEquals(Arrays.asList(6L), new ArrayList<Object>(service.find("select count(*) from Farm", false)));
    }

    private static List<String> names(Collection<?> farms) {
        List<String> names = new ArrayList<String>();
        for (Object farm : farms) {
            names.add(((Farm) farm).getName());
        }
        return names;
    }

    // ---- annulation : pas de ligne, et des entités de nouveau transientes

    @Test
    public void rollbackLeavesNoRowAndTheInsertedEntitiesTransient() throws Exception {
        Person alice = new Person("Alice");
        saveAndCommit(alice);
        // Kept to check that the rollback below leaves the identifier of an earlier committed
        // entity alone.
        Object aliceId = alice.getIdentifier();
        Farm farm = farm("Les Tilleuls", alice, "ZA-1");

        Transaction transaction = service.getTransaction();
        service.save(farm);
        // Flush writes the rows and gives the farm an identifier before the rollback, so the test
        // sees the rollback take it back.
        service.flush();
        assertNotNull(farm.getIdentifier());
        transaction.rollback();

        assertEquals(0, FarmDatabase.count("farm"));
        assertEquals(0, FarmDatabase.count("parcel"));
        assertTrue(farm.isTransient());
        assertTrue(farm.getParcels().get(0).isTransient());
        assertEquals("inserted by an earlier, committed transaction", aliceId, alice.getIdentifier());

        // The same objects saved again after rollback must be inserted afresh: one farm, one
        // parcel.
        saveAndCommit(farm);
        assertEquals(1, FarmDatabase.count("farm"));
        assertEquals(1, FarmDatabase.count("parcel"));
    }

    @Test
    public void failedCommitThenRollbackLeavesTheEntitiesTransient() throws Exception {
        saveAndCommit(farm("Les Tilleuls", new Person("Alice"), "ZA-1"));
        // The second farm reuses parcel reference ZA-1, held by the committed first farm, so its
        // commit is expected to fail.
        Farm farm = farm("Le Moulin", new Person("Bob"), "ZA-1");

        Transaction transaction = service.getTransaction();
        service.save(farm);
        try {
            transaction.commit();
            fail("parcel reference ZA-1 is taken");
        } catch (TransactionException expected) {
            // Rollback follows the failed commit; afterward the new farm and its new owner Bob
            // must be transient and only the first rows remain.
            transaction.rollback();
        }

        assertTrue(farm.isTransient());
        assertTrue(farm.getOwner().isTransient());
        assertEquals(1, FarmDatabase.count("farm"));
        assertEquals(1, FarmDatabase.count("person"));
    }

    // ---- connexions rendues après une lecture refusée

    /** Une lecture que PostgreSQL refuse, hors transaction. */
    private void findRefused(String hqlQuery) throws Exception {
        try {
            // The query must be refused and the refusal surface as PersistenceException; the test
            // fails if it is accepted.
            service.find(hqlQuery, false);
            fail("requête acceptée : " + hqlQuery);
        } catch (PersistenceException expected) {
            // refusée par PostgreSQL
        }
    }

    /**
     * Une lecture que la base refuse hors transaction, puis la connexion rendue (fin de requête) : l'utilisateur suivant
     * de la connexion ne reçoit pas sa transaction annulée.
     */
    @Test
    public void aReadRefusedOutsideATransactionDoesNotReachTheNextUserOfTheConnection() throws Exception {
        // Division by zero makes the database reject the query while it runs.
        findRefused("from Farm f where f.id = 1 / 0");
        // disconnect hands the connection back; the next service may receive it and must still be
        // able to query.
        service.disconnect();
        PersistenceService next = factory.createPersistenceService();
        try {
            assertTrue(next.find("from Farm", false).isEmpty());
        } finally {
            next.stop();
        }
    }

    /** Un service arrêté après une lecture refusée : le service suivant enregistre. */
    @Test
    public void aServiceStoppedAfterARefusedReadLeavesTheNextServiceASaneConnection() throws Exception {
        // A name compared with a number, which the database is expected to refuse.
        findRefused("from Farm f where f.name = 12");
        service.stop();
        // The field is replaced so that closeService stops the new service.
        service = factory.createPersistenceService();
        saveAndCommit(farm("Les Tilleuls", new Person("Alice")));
        assertEquals(1, service.find("from Farm", false).size());
    }

    // ---- listeners de persistance déclarés pour une classe métier

    @Test
    public void listenersAreCalledInOrderWithTheStateOfTheirEntityClass() throws Exception {
        Farm farm = farm("Les Tilleuls", new Person("Alice"), "ZA-1");
        saveAndCommit(farm);
        farm.setName("Le Moulin");
        saveAndCommit(farm);
        Serializable id = farm.getIdentifier();
        PersistenceService other = factory.createPersistenceService();
        Farm loaded = (Farm) other.load(Farm.class, id);
        // The load may return a proxy, as the mapping test shows; getName makes it initialise, so
        // its load events come before the delete.
        loaded.getName();
        Transaction transaction = other.getTransaction();
        other.delete(loaded);
        transaction.commit();
        other.stop();

        // Each save gives preSave and postSave before its insert or update events; the id shown by
        // postInsert and preLoad is the one read after the first commit.
        assertEquals(Arrays.asList(
                "preSave", "postSave", "preInsert Les Tilleuls", "postInsert #" + id,
                "preSave", "postSave", "preUpdate Les Tilleuls -> Le Moulin [name]", "postUpdate",
                "preLoad #" + id, "postLoad",
                "preDelete", "postDelete"), recorder(Farm.class).events);
        // la parcelle, sauvée en cascade à save() puis au flush, a ses propres événements
        Serializable parcelId = farm.getParcels().get(0).getIdentifier();
        // The parcel gets two save pairs at the first commit but only one at the rename commit,
        // with no update events, since nothing in it changed.
        assertEquals(Arrays.asList(
                "preSave", "postSave", "preSave", "postSave", "preInsert ZA-1", "postInsert #" + parcelId,
                "preSave", "postSave",
                "preLoad #" + parcelId, "postLoad",
                "preDelete", "postDelete"), recorder(Parcel.class).events);
    }

    @Test
    public void listenerMapNamingAMissingClassFailsAtConfigure() throws Exception {
        // A separate factory, so a failed configure leaves the shared one untouched.
        BaseHibernatePersistenceServiceFactory broken = new BaseHibernatePersistenceServiceFactory();
        broken.setConfigurationFile(FarmDatabase.CONFIGURATION_FILE);
        broken.setExtensions(FarmDatabase.settings());
        // The listener name resolves to no class, so configure must fail with
        // ClassNotFoundException as the cause.
        broken.setPersistenceListenersMap(Collections.singletonMap(Farm.class.getName(), "farm.NoSuchListener"));
        try {
            broken.configure();
            fail();
        } catch (OrionRuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Can not add persistence listeners from Kernel"));
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        } finally {
            // Closed in the finally, so the factory must have built its session factory before
            // failing on the listener.
            broken.getSessionFactory().close();
        }
    }

    @Test
    public void configureFailsOnAMissingConfigurationFile() throws Exception {
        BaseHibernatePersistenceServiceFactory missing = new BaseHibernatePersistenceServiceFactory();
        missing.setConfigurationFile("missing.cfg.xml");
        try {
            missing.configure();
            fail();
        } catch (OrionRuntimeException e) {
            // The whole message, file name and final dot included, is asserted.
            assertEquals("Configuration file not found : missing.cfg.xml.", e.getMessage());
        }
    }

    // ---- métadonnées du mapping

    @Test
    public void mappingConfigurationGivesIdentifierAndRelationships() throws Exception {
        MappingConfiguration mapping = service.getMappingConfiguration();

        // Farm's identifier is generated, not assigned; relationship lookups return property
        // names, and a pair with no relation gives an empty list.
        assertEquals("id", mapping.findClassMapping(Farm.class).getIdentifier().getName());
        assertFalse(mapping.findClassMapping(Farm.class).getIdentifier().isAssigned());
        assertEquals(Arrays.asList("owner"), mapping.getManyToOneRelationships(Farm.class, Person.class));
        assertEquals(Arrays.asList("farm"), mapping.getManyToOneRelationships(Parcel.class, Farm.class));
        assertEquals(Arrays.asList("parcels"), mapping.getOneToManyRelationships(Farm.class, Parcel.class));
        assertEquals(Collections.emptyList(), mapping.getManyToOneRelationships(Farm.class, Parcel.class));
    }

    @Test
    public void findClassMappingResolvesProxiesAndRejectsUnmappedClasses() throws Exception {
        Farm farm = farm("Les Tilleuls", new Person("Alice"));
        saveAndCommit(farm);
        PersistenceService other = factory.createPersistenceService();
        // Loaded by a service that has not read this farm, the result is a proxy subclass, which
        // findClassMapping must map to the same Farm mapping.
        Object proxy = other.load(Farm.class, farm.getIdentifier());
        MappingConfiguration mapping = other.getMappingConfiguration();

        assertTrue(proxy.getClass() != Farm.class);
        assertSame(mapping.findClassMapping(Farm.class), mapping.findClassMapping(proxy.getClass()));
        try {
            // A class with no mapping raises MappingNotFoundException rather than returning null.
            mapping.findClassMapping(String.class);
            fail();
        } catch (MappingNotFoundException expected) {
            // pas de mapping pour String ni pour Object
        }
        other.stop();
    }

    // ---- transactions JTA : un seul nom pour le bean de recherche du gestionnaire

    @Test
    public void transactionAndStatusInjectTheLookupUnderTheNameOfItsType() throws Exception {
        // Reflection reads the transactionManagerLookup field of both classes; each Inject value
        // must be the full name of TransactionManagerLookup, with the simple class name as failure
        // message.
        for (Class<?> type : Arrays.asList(HibernateTransaction.class, HibernateTransactionStatus.class)) {
            Field field = type.getDeclaredField("transactionManagerLookup");
            assertEquals(type.getSimpleName(), TransactionManagerLookup.class.getName(), field.getAnnotation(Inject.class).value());
        }
    }
}

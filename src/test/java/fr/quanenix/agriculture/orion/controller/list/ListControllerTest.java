package fr.quanenix.agriculture.orion.controller.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.controller.FarmContext;
import fr.quanenix.agriculture.orion.controller.form.FormController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Farm;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Parcel;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Person;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * La liste farmListCtrl (trois objets au plus) charge les exploitations par son DAO avec une requête triée,
 * que le traducteur HQL fait exécuter sur PostgreSQL. Sans couche web, la liste n'a pas de vue : le découpage en pages
 * est celui d'une ScrollableView, et le programme n'en a que de JSF ; on vérifie donc ce que fait le
 * contrôleur (borne, tri, sélection).
 * <p>
 * Les exploitations : Grange, Moulin, Source, Tilleuls (parcelles ZA-1, ZA-2), Verger (parcelle ZB-1).
 */
public class ListControllerTest {

    /**
     * Shared by every test, so each test reloads the database and clears the navigation in
     * saveTheFarms.
     */
    private static FarmContext farms;

    @BeforeClass
    public static void start() throws Exception {
        farms = FarmContext.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (farms != null) {
            farms.stop();
        }
    }

    /** Base remplie de nouveau, et navigation vierge : les exploitations ouvertes par un test précédent n'existent plus. */
    @Before
    public void saveTheFarms() throws Exception {
        FarmDatabase.clear();
        // FarmDatabase.clear removes farms that earlier tests opened, so their transitions are
        // cleared too.
        farms.getSession().getCurrentNavigationContext().getTransitionStack().clear();
        Person alice = new Person("Alice");
        Farm tilleuls = new Farm("Tilleuls", alice);
        tilleuls.addParcel("ZA-1", 150);
        tilleuls.addParcel("ZA-2", 80);
        Farm verger = new Farm("Verger", alice);
        verger.addParcel("ZB-1", 200);
        // Saved out of alphabetical order, so the order of any list comes from the query's Order,
        // not from insertion.
        save(new Farm("Moulin", alice), new Farm("Source", alice), tilleuls, verger, new Farm("Grange", alice));
    }

    private static void save(Farm... entities) throws Exception {
        PersistenceService service = farms.getSession().getDefaultPersistenceService();
        // One transaction for all the farms, committed once after the last save.
        Transaction transaction = service.getTransaction();
        for (Farm farm : entities) {
            service.save(farm);
        }
        transaction.commit();
    }

    /** La liste des exploitations, chargée par un formulaire de requête ("do query") triant par nom décroissant. */
    private static ListController farmsByNameDescending() throws Exception {
        ListController list = farms.controller("farmListCtrl");
        Query query = new Query(Farm.class);
        // false sorts descending and true ascending (see the second query in
        // aRefreshKeepsTheSelectionANewQueryClearsIt).
        query.addOrder(new Order("name", false));
        // The source is null because the query comes from a query form, not from a controller.
        list.processControllerEvent(new ControllerEvent(null, "do query", query));
        return list;
    }

    private static List<String> names(Collection<?> entities) {
        List<String> names = new ArrayList<String>();
        for (Object entity : entities) {
            // Anything that is not a Farm is cast to Parcel; any other type throws
            // ClassCastException.
            names.add(entity instanceof Farm ? ((Farm) entity).getName() : ((Parcel) entity).getReference());
        }
        return names;
    }

    @Test
    public void listsTheFarmsByNameAndOpensTheSelectedOneInAForm() throws Exception {
        ListController list = farmsByNameDescending();
        // Five farms sorted descending, cut to the three-object limit: Verger, Tilleuls, Source.
        assertEquals(List.of("Verger", "Tilleuls", "Source"), names(list.getListModel().getObjects()));

        // Index 1 in this descending list is Tilleuls.
        list.forceSelection(List.of(1));
        assertEquals("farmForm", farms.process(farms.action("modifyAction", list)));

        FormController form = farms.controller("farmFormCtrl");
        assertEquals("Tilleuls", ((Farm) form.getFormModel().getObject()).getName());
    }

    /** La liste des parcelles, sensible au contexte, ne charge que celles de l'exploitation ouverte avant elle. */
    @Test
    public void aListOfParcelsShowsThoseOfTheFarmOpenedBefore() throws Exception {
        ListController list = farmsByNameDescending();
        // Index 0 is Verger, whose only parcel is ZB-1.
        list.forceSelection(List.of(0));
        farms.process(farms.action("modifyAction", list));

        ListController parcels = farms.controller("parcelListCtrl");
        assertEquals(List.of("ZB-1"), names(parcels.getListModel().getObjects()));
    }

    /** Rechargée ("do refresh"), la liste garde sa sélection ; une nouvelle requête la vide. */
    @Test
    public void aRefreshKeepsTheSelectionANewQueryClearsIt() throws Exception {
        ListController list = farmsByNameDescending();
        list.forceSelection(List.of(1));
        // Kept so the test can check, after the refresh, that the selection is still this object.
        Object tilleuls = list.getSelection().iterator().next();
        save(new Farm("Vallon", new Person("Bob")));

        list.processControllerEvent(new ControllerEvent(list, "do refresh", null));
        // Vallon falls between Verger and Tilleuls, so Source drops out of the three. Tilleuls
        // stays selected even though its row moves from index 1 to 2.
        assertEquals(List.of("Verger", "Vallon", "Tilleuls"), names(list.getListModel().getObjects()));
        assertEquals(List.of(tilleuls), new ArrayList<Object>(list.getSelection()));

        Query query = new Query(Farm.class);
        query.addOrder(new Order("name", true));
        list.processControllerEvent(new ControllerEvent(null, "do query", query));
        // Ascending order and three at most: Grange, Moulin, Source.
        assertEquals(List.of("Grange", "Moulin", "Source"), names(list.getListModel().getObjects()));
        assertTrue(list.getSelection().isEmpty());
    }
}

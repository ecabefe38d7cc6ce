package fr.quanenix.agriculture.orion.preference;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.context.DefaultApplicationSession;
import fr.quanenix.agriculture.orion.controller.FarmContext;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Farm;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Person;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.expression.Junction;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * Départ commun des tests des préférences et des scénarios : le noyau kernel-test.xml de ce paquet sur le
 * schéma de test, des exploitations, des membres et des communautés enregistrés, et l'utilisateur courant (le membre
 * que la session donne comme propriétaire des préférences, comme après sa connexion).
 * <p>
 * Les exploitations : Grange, Moulin, Source (sans parcelle), Tilleuls (ZA-1 150, ZA-2 80), Verger (ZB-1 200).
 */
final class PreferenceFixture {

    static final String KERNEL = "fr/quanenix/agriculture/orion/preference/kernel-test.xml";

    private PreferenceFixture() {
    }

    static FarmContext start() throws Exception {
        return FarmContext.start(KERNEL);
    }

    /** Base vidée (et oubliée par la session Hibernate), navigation et messages vierges, personne de connecté. */
    static void clear(FarmContext farms) throws Exception {
        // Done before the truncate, so the session holds no entity of the previous test once its
        // rows are gone.
        farms.getSession().getDefaultPersistenceService().clearSyncStatements();
        // A single statement with cascade, so the foreign keys between these tables impose no
        // order on the list.
        FarmDatabase.execute("truncate orion_scenario_item, orion_scenario_community, orion_scenario_default_member,"
                + " orion_scenario_hidden_member, orion_scenario, orion_preference_attribute,"
                + " orion_query_preference_community, orion_member_default_query_pref, orion_community_member,"
                + " orion_community_admin, orion_preference, orion_owner, parcel, farm, person cascade");
        farms.getSession().getCurrentNavigationContext().getTransitionStack().clear();
        farms.getSession().getMessenger().clear();
        farms.getSession().getMap().clear();
        // Each test starts with nobody connected and picks its member with actAs.
        actAs(farms, null);
    }

    /** L'utilisateur connecté devient ce membre. */
    static void actAs(FarmContext farms, Member member) {
        ((DefaultApplicationSession) farms.getSession()).setOwner(member);
    }

    /** Enregistre les entités dans une transaction. */
    static void save(FarmContext farms, PersistentEntity... entities) throws Exception {
        PersistenceService service = farms.getSession().getDefaultPersistenceService();
        // All entities go in one transaction with a single commit; if a save throws, commit is
        // never reached.
        Transaction transaction = service.getTransaction();
        for (PersistentEntity entity : entities) {
            service.save(entity);
        }
        transaction.commit();
    }

    static void saveFarms(FarmContext farms) throws Exception {
        Person alice = new Person("Alice");
        Farm tilleuls = new Farm("Tilleuls", alice);
        tilleuls.addParcel("ZA-1", 150);
        tilleuls.addParcel("ZA-2", 80);
        Farm verger = new Farm("Verger", alice);
        verger.addParcel("ZB-1", 200);
        // Only Tilleuls and Verger get parcels, so a left join with a null parcel reference gives
        // Grange, Moulin and Source. An area above 150 gives only Verger: 200 passes, 150 does
        // not.
        save(farms, new Farm("Moulin", alice), new Farm("Source", alice), tilleuls, verger, new Farm("Grange", alice));
    }

    static Member member(String name) {
        Member member = new Member();
        member.setName(name);
        return member;
    }

    static Community community(String name) {
        Community community = new Community();
        community.setName(name);
        return community;
    }

    /** Noms triés des objets (exploitations, préférences, scénarios, membres...). */
    static List<String> names(Collection<?> objects) throws Exception {
        // The TreeSet sorts the names and keeps each only once. A null name becomes "null", and an
        // object without a public getName() throws.
        TreeSet<String> names = new TreeSet<String>();
        for (Object object : objects) {
            names.add(String.valueOf(object.getClass().getMethod("getName").invoke(object)));
        }
        return new ArrayList<String>(names);
    }

    /** "propriété opérateur valeur", la propriété étant prise sur l'alias donné s'il y en a un. */
    static SimpleExpression is(String alias, String property, Operator operator, Object value) {
        Criterion criterion = new Criterion(property);
        // With a null alias, the property is read on the root entity of the query.
        criterion.setFrom(alias);
        return new SimpleExpression(criterion, operator, new Parameter(value));
    }

    static Expression junction(Junction junction, Expression... expressions) {
        // Adds to the junction it is given and returns that same object, so reusing one junction
        // piles up its expressions.
        junction.add(expressions);
        return junction;
    }
}

package fr.quanenix.agriculture.example;

import fr.quanenix.agriculture.example.business.Farm;
import fr.quanenix.agriculture.example.business.Person;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.event.ApplicationEvent;
import fr.quanenix.agriculture.orion.event.ApplicationListener;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.factory.hibernate.BaseHibernatePersistenceServiceFactory;
import fr.quanenix.agriculture.orion.helper.OrionHelper;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.preference.Preference;

import java.sql.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Données des pages de requête, de préférences et de scénarios (query/), enregistrées au démarrage de l'application
 * si la base n'en a pas : des exploitations et leurs parcelles ; les membres (un par nom de connexion : les préférences
 * d'un utilisateur sont celles du membre de son nom) et deux communautés.
 * <ul>
 * <li>exploitations : Grange (Lyon), Moulin (Nantes, bio), Source (Lyon), Tilleuls (Dijon, bio ; ZA-1 150, ZA-2 80),
 * Verger (Avignon ; ZB-1 200) ;</li>
 * <li>membres alice, bob, carol ; « Vergers du Sud » : alice l'administre, alice et bob en sont membres ;
 * « Coopérative » : alice en est membre, elle a une préférence (elle ne peut donc pas être supprimée) ; « Jeunes
 * agriculteurs » : alice l'administre, carol en est membre.</li>
 * </ul>
 */
public class QueryExampleData implements ApplicationListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(QueryExampleData.class);

    private BaseHibernatePersistenceServiceFactory persistenceFactory;

    public void setPersistenceFactory(BaseHibernatePersistenceServiceFactory persistenceFactory) {
        this.persistenceFactory = persistenceFactory;
    }

    @Override
    public void processApplicationEvent(ApplicationEvent event) {
        if (!Events.APPLICATION_STARTED.equals(event.getType())) {
            return;
        }
        // enregistrées comme par un visiteur (l'enregistrement est soumis aux permissions du rôle courant)
        Context context = OrionHelper.createContextAndSession(event.getApplication());
        Context previous = Context.getCurrentContext();
        Context.setCurrentContext(context);
        Session session = persistenceFactory.getSessionFactory().openSession();
        try {
            Transaction transaction = session.beginTransaction();
            if (count(session, "Farm") == 0) {
                saveFarms(session);
            }
            if (count(session, "fr.quanenix.agriculture.orion.preference.Member") == 0) {
                saveMembersAndCommunities(session);
            }
            transaction.commit();
        } catch (RuntimeException e) {
            LOGGER.error("Données des pages de requête non enregistrées", e);
        } finally {
            session.close();
            Context.setCurrentContext(previous);
            if (context.getApplicationSession() != null) {
                context.getApplicationSession().dispose();
            }
        }
    }

    private static long count(Session session, String entity) {
        return ((Number) session.createQuery("select count(*) from " + entity).uniqueResult()).longValue();
    }

    private static void saveFarms(Session session) {
        Person alice = new Person("Alice", "Martin");
        Person bruno = new Person("Bruno", "Petit");
        session.save(farm("Grange", "Lyon", false, "2001-03-12", bruno));
        session.save(farm("Moulin", "Nantes", true, "1998-06-01", alice));
        session.save(farm("Source", "Lyon", false, "2015-09-30", bruno));
        Farm tilleuls = farm("Tilleuls", "Dijon", true, "2007-01-15", alice);
        tilleuls.addParcel("ZA-1", 150);
        tilleuls.addParcel("ZA-2", 80);
        session.save(tilleuls);
        Farm verger = farm("Verger", "Avignon", false, "2012-04-20", bruno);
        verger.addParcel("ZB-1", 200);
        session.save(verger);
        LOGGER.info("Exploitations des pages de requête enregistrées");
    }

    private static Farm farm(String name, String city, boolean organic, String created, Person owner) {
        Farm farm = new Farm(name, owner);
        farm.setCity(city);
        farm.setOrganic(organic);
        farm.setCreationDate(Date.valueOf(created));
        return farm;
    }

    private static void saveMembersAndCommunities(Session session) {
        Member alice = member("alice");
        Member bob = member("bob");
        Member carol = member("carol");
        Community south = new Community();
        south.setName("Vergers du Sud");
        south.addAdministrator(alice);
        south.addMember(alice);
        south.addMember(bob);
        Community coop = new Community();
        coop.setName("Coopérative");
        coop.addMember(alice);
        Community young = new Community();
        young.setName("Jeunes agriculteurs");
        young.addAdministrator(alice);
        young.addMember(carol);
        for (Object owner : new Object[] {alice, bob, carol, south, coop, young}) {
            session.save(owner);
        }
        // une préférence de la Coopérative (lignes par page de la liste des exploitations) : elle ne peut pas être
        // supprimée tant qu'elle l'a
        Preference rows = new Preference(coop, "qFarmList");
        rows.setAttributeValue("rowsPerPage", 10, Integer.class.getName());
        session.save(rows);
        LOGGER.info("Membres et communautés des pages de requête enregistrés");
    }

    private static Member member(String name) {
        Member member = new Member();
        member.setName(name);
        return member;
    }
}

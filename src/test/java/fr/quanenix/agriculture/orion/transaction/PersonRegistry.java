package fr.quanenix.agriculture.orion.transaction;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Person;

/**
 * Bean de test : enregistre des exploitants dans des méthodes @Transactional, sur le service de persistance par
 * défaut de la session courante (celui sur lequel PersistenceTransactionalListener ouvre la transaction).
 */
public class PersonRegistry {

    @Transactional
    public Person register(String name) throws PersistenceException {
        Person person = new Person(name);
        persistenceService().save(person);
        return person;
    }

    @Transactional
    public Person registerThenFail(String name) throws PersistenceException {
        // The save is already done when the exception is thrown, so only a rollback of the
        // enclosing transaction removes it.
        register(name);
        throw new IllegalStateException("Échec après l'enregistrement de " + name);
    }

    static PersistenceService persistenceService() {
        // A current context must be set on the thread. Without one, getApplicationSession is
        // called on null and throws NullPointerException.
        return Context.getCurrentContext().getApplicationSession().getDefaultPersistenceService();
    }
}

package fr.quanenix.agriculture.orion.transaction;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Farm;

/**
 * Bean de test : enregistre des exploitations et, par le bean injecté {@link PersonRegistry} (appels
 * @Transactional imbriqués), leurs exploitants.
 */
public class FarmRegistry {

    /** Injecté par le nom du type du champ. */
    @Inject
    private PersonRegistry people;

    @Transactional
    public Farm register(String farmName, String ownerName) throws PersistenceException {
        // The owner is registered first, through the injected bean's own @Transactional call. The
        // farm is saved after.
        Farm farm = new Farm(farmName, people.register(ownerName));
        PersonRegistry.persistenceService().save(farm);
        return farm;
    }

    @Transactional
    public Farm registerThenFail(String farmName, String ownerName) throws PersistenceException {
        register(farmName, ownerName);
        // The exception is thrown only after the farm has been saved.
        throw new IllegalStateException("Échec après l'enregistrement de " + farmName);
    }

    /** L'échec d'un appel imbriqué est rattrapé : l'exploitation est enregistrée quand même. */
    @Transactional
    public Farm registerDespiteFailure(String farmName, String ownerName, String failingName)
            throws PersistenceException {
        // Only IllegalStateException is caught; any other failure of the nested call propagates.
        try {
            people.registerThenFail(failingName);
        } catch (IllegalStateException expected) {
            // on continue sans lui
        }
        return register(farmName, ownerName);
    }
}

package fr.quanenix.agriculture.orion.persistence.hibernate.rollback;

import fr.quanenix.agriculture.orion.factory.hibernate.BaseHibernatePersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.conf.ClassMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.hibernate.event.PreInsertEvent;
import org.hibernate.event.PreInsertEventListener;

/**
 * Premier listener de pré-insertion : retient, par session, les entités insérées dont la clé a été générée
 * (identifiant non affecté), pour que {@link RollbackSynchronisation} la leur retire si la transaction est annulée.
 */
public class InsertListenerForGeneratedKey implements PreInsertEventListener {

    private static final long serialVersionUID = 1L;

    /** Donne la configuration du mapping : l'identifiant de chaque classe est-il affecté ou généré ? */
    private final BaseHibernatePersistenceServiceFactory persistenceServiceFactory;

    /** Entités insérées par session ; clés faibles : une session fermée sans fin de transaction n'est pas retenue. */
    private final Map<Object, List<Object>> insertedEntities = new WeakHashMap<Object, List<Object>>();

    public InsertListenerForGeneratedKey(BaseHibernatePersistenceServiceFactory persistenceServiceFactory) {
        this.persistenceServiceFactory = persistenceServiceFactory;
    }

    /**
     * Retient l'entité si sa clé est générée ; ne pose jamais de veto.
     */
    @Override
    public boolean onPreInsert(PreInsertEvent event) {
        // Entities are looked up by persister entity name. Entities with no class mapping, no
        // identifier mapping or an assigned identifier are not retained.
        ClassMapping classMapping = (ClassMapping) persistenceServiceFactory.getMappingConfiguration()
                .getClassMappings().get(event.getPersister().getEntityName());
        if (classMapping != null && classMapping.getIdentifier() != null && !classMapping.getIdentifier().isAssigned()) {
            // The map is not thread-safe, and one listener instance records entities for every
            // session, hence the lock.
            synchronized (insertedEntities) {
                List<Object> entities = insertedEntities.get(event.getSession());
                if (entities == null) {
                    entities = new ArrayList<Object>();
                    // Each session gets its own list, in insertion order. The same entity saved
                    // twice appears twice.
                    insertedEntities.put(event.getSession(), entities);
                }
                entities.add(event.getEntity());
            }
        }
        return false;
    }

    /**
     * Rend les entités retenues pour la session et les oublie (fin de transaction).
     */
    List<Object> removeInsertedEntities(Object session) {
        synchronized (insertedEntities) {
            List<Object> entities = insertedEntities.remove(session);
            return entities == null ? Collections.<Object>emptyList() : entities;
        }
    }

}

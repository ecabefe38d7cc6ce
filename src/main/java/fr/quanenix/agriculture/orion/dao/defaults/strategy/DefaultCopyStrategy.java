package fr.quanenix.agriculture.orion.dao.defaults.strategy;

import fr.quanenix.agriculture.o2.transaction.TransactionPolicyType;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.dao.listener.CopyListener;
import fr.quanenix.agriculture.orion.dao.strategy.CopyStrategy;
import fr.quanenix.agriculture.orion.datatransfer.BusinessTransfer;
import fr.quanenix.agriculture.orion.datatransfer.Transfer;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.conf.Association;
import fr.quanenix.agriculture.orion.persistence.conf.ClassMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Stratégie de copie par défaut : chaque objet métier est copié en un nouvel objet, non encore enregistré, remis
 * dans un {@link BusinessTransfer} de type {@link Transfer#COPY} (prêt pour le presse-papiers).
 * </p>
 * <p>
 * La copie est profonde pour les objets possédés (collections one-to-many, copiées élément par élément) ; les objets
 * référencés (associations many-to-one et one-to-one) restent partagés avec l'original, sauf s'ils sont eux-mêmes
 * copiés (le parent d'une ligne copiée avec lui). L'identifiant généré de chaque copie est effacé, pour qu'elle soit
 * insérée à son enregistrement. Les {@link CopyListener} sont prévenus avant et après chaque copie.
 * </p>
 */
public class DefaultCopyStrategy implements CopyStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCopyStrategy.class);

    private final List<CopyListener> listeners = new ArrayList<CopyListener>();

    private final PersistenceService persistenceService;

    private boolean autoCommit = false;

    /**
     * @param persistenceService le service de persistance dont la configuration de mapping décrit les objets copiés
     */
    public DefaultCopyStrategy(PersistenceService persistenceService) {
        this.persistenceService = persistenceService;
    }

    @Override
    @Transactional(policy = TransactionPolicyType.REQUIRED)
    public Collection copy(BusinessContext businessContext, Collection subset) throws Exception {
        LOGGER.debug("auto-commit = {}", autoCommit);
        Collection transfers = new ArrayList();
        // The loop runs over an array snapshot, so listeners that change the subset do not disturb
        // it.
        for (Object original : subset.toArray()) {
            BusinessTransfer transfer = new BusinessTransfer();
            transfer.setType(Transfer.COPY);
            transfer.setDatas(original);
            for (CopyListener listener : listeners) {
                listener.prepareCopy(transfer, businessContext);
            }
            // Listeners may replace the data in prepareCopy, and the copy is taken of whatever the
            // transfer then holds. terminateCopy sees the copy.
            transfer.setDatas(copyObject(transfer.getDatas()));
            for (CopyListener listener : listeners) {
                listener.terminateCopy(transfer, businessContext);
            }
            transfers.add(transfer);
        }
        return transfers;
    }

    /**
     * @param original l'objet à copier
     * @return une copie non enregistrée de l'objet et des objets qu'il possède
     */
    public Object copyObject(Object original) {
        // A new map is used per top-level object. An owned object reachable from two originals in
        // the same copy() call is therefore copied twice.
        return copyObject(original, StrategyHelper.getMappingConfiguration(persistenceService),
                new IdentityHashMap<Object, Object>());
    }

    @SuppressWarnings("unchecked")
    private Object copyObject(Object original, MappingConfiguration mappingConfiguration, Map<Object, Object> copies) {
        if (original == null) {
            return null;
        }
        // The map is keyed by identity, so each instance is copied at most once per call and
        // cycles end. Objects that are equal but distinct are still copied separately.
        if (copies.containsKey(original)) {
            return copies.get(original);
        }
        ClassMapping classMapping = StrategyHelper.getClassMapping(mappingConfiguration, original.getClass());
        if (classMapping == null) {
            // objet non mappé (valeur simple, composant) : copie profonde
            Object copy = BeanHelper.deepCopy(original);
            copies.put(original, copy);
            return copy;
        }

        // The copy is registered before its children are copied. A child's back-reference to this
        // object then resolves to this copy and not to the original.
        Object copy = BeanHelper.deepCopy(original);
        copies.put(original, copy);

        // identifiant généré : la copie sera insérée
        if (classMapping.getIdentifier() != null && !classMapping.getIdentifier().isAssigned()
                && classMapping.getIdentifier().getName() != null) {
            StrategyHelper.writeProperty(copy, classMapping.getIdentifier().getName(), null);
        }

        // objets possédés : copiés un par un dans de nouvelles collections
        for (Object association : classMapping.getOneToManyAssociations()) {
            String name = ((Association) association).getName();
            Object value = StrategyHelper.readProperty(original, name);
            if (value instanceof Collection) {
                Collection copiedCollection = newCollection((Collection) value);
                // Null and unmapped elements are added as the same instance, not copied. A
                // property that is not a Collection keeps what deepCopy produced.
                for (Object element : ((Collection) value).toArray()) {
                    copiedCollection.add(StrategyHelper.getClassMapping(mappingConfiguration,
                            element == null ? null : element.getClass()) == null ? element
                                    : copyObject(element, mappingConfiguration, copies));
                }
                StrategyHelper.writeProperty(copy, name, copiedCollection);
            }
        }

        // objets référencés : partagés avec l'original, ou remplacés par leur copie
        List references = new ArrayList(classMapping.getManyToOneAssociations());
        references.addAll(classMapping.getOneToOneAssociations());
        for (Object association : references) {
            String name = ((Association) association).getName();
            Object value = StrategyHelper.readProperty(original, name);
            // Only objects already copied in this call are swapped for their copies. Because
            // one-to-many collections are handled first, a parent's copy is already known here,
            // while other references stay shared with the original.
            StrategyHelper.writeProperty(copy, name, copies.containsKey(value) ? copies.get(value) : value);
        }
        return copy;
    }

    private static Collection newCollection(Collection source) {
        // A TreeSet keeps the source comparator, and a null comparator means natural ordering.
        // Other sets keep iteration order, and any other collection becomes an ArrayList.
        if (source instanceof SortedSet) {
            return new TreeSet(((SortedSet) source).comparator());
        }
        if (source instanceof Set) {
            return new LinkedHashSet();
        }
        return new ArrayList();
    }

    @Override
    public void addCopyListener(CopyListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }
}

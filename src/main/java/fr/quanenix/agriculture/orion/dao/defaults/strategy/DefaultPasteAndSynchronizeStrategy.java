package fr.quanenix.agriculture.orion.dao.defaults.strategy;

import fr.quanenix.agriculture.o2.transaction.TransactionPolicyType;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.dao.listener.PasteListener;
import fr.quanenix.agriculture.orion.dao.strategy.PasteAndSynchronizeStrategy;
import fr.quanenix.agriculture.orion.datatransfer.BusinessTransfer;
import fr.quanenix.agriculture.orion.datatransfer.Transfer;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Stratégie de collage par défaut : chaque objet d'un transfert du presse-papiers (une copie, ou l'objet coupé
 * lui-même) est rattaché au plus proche parent de la pile du contexte auquel sa classe est liée par une association
 * many-to-one (le maître de la liste où l'on colle), puis enregistré. Les {@link PasteListener} sont prévenus avant
 * (ils peuvent rattacher l'objet autrement) et après.
 * </p>
 */
public class DefaultPasteAndSynchronizeStrategy implements PasteAndSynchronizeStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultPasteAndSynchronizeStrategy.class);

    private final List<PasteListener> listeners = new ArrayList<PasteListener>();

    private final PersistenceService persistenceService;

    private boolean autoCommit = false;

    /**
     * @param persistenceService le service de persistance
     */
    public DefaultPasteAndSynchronizeStrategy(PersistenceService persistenceService) {
        this.persistenceService = persistenceService;
    }

    /**
     * @param datas les transferts du presse-papiers ({@link BusinessTransfer})
     */
    @Override
    @Transactional(policy = TransactionPolicyType.REQUIRED)
    public void pasteAndSynchronize(BusinessContext businessContext, Collection datas) throws Exception {
        LOGGER.debug("auto-commit = {}", autoCommit);
        MappingConfiguration mappingConfiguration = StrategyHelper.getMappingConfiguration(persistenceService);
        // The transfers are copied into an array once, so the final loop notifies the same
        // transfers, in the same order, as the first loop did, even if a listener changes the
        // collection in between.
        Object[] transfers = datas.toArray();

        for (Object object : transfers) {
            BusinessTransfer transfer = (BusinessTransfer) object;
            // Listeners run before the transferred object is read, so whatever they set up on the
            // transfer is what gets linked and saved.
            for (PasteListener listener : listeners) {
                listener.preparePaste(transfer, businessContext);
            }
            Object business = transfer.getDatas();
            if (business != null) {
                // The object itself is excluded, so a cut object that is still on the stack is
                // never taken as its own parent.
                Object parent = StrategyHelper.findCloseParent(mappingConfiguration, business.getClass(),
                        businessContext.getStack(), business);
                // If no parent is found, the object is still saved, just without a link.
                if (parent != null) {
                    StrategyHelper.linkToParent(mappingConfiguration, business, parent);
                    LOGGER.debug("{} ({}) rattaché à {}", business, transfer.getType(), parent);
                }
                // Objects that are not PersistentEntity are linked but never saved.
                if (business instanceof PersistentEntity) {
                    persistenceService.save((PersistentEntity) business);
                    LOGGER.debug("{} save() ({})", business, Transfer.CUT.equals(transfer.getType()) ? "coupé" : "copié");
                }
            }
        }
        // There is one flush for the whole paste, before any terminatePaste call. If a save or the
        // flush throws, no listener gets terminatePaste.
        persistenceService.flush();

        for (Object object : transfers) {
            for (PasteListener listener : listeners) {
                listener.terminatePaste((BusinessTransfer) object, businessContext);
            }
        }
    }

    @Override
    public void addPasteListener(PasteListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }
}

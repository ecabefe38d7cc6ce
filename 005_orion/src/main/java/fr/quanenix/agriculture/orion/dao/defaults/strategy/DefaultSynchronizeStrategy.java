package fr.quanenix.agriculture.orion.dao.defaults.strategy;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.o2.transaction.TransactionPolicyType;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.ValidationContext;
import fr.quanenix.agriculture.orion.dao.listener.SynchronizeListener;
import fr.quanenix.agriculture.orion.dao.strategy.SynchronizeStrategy;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSynchronizeStrategy implements SynchronizeStrategy {
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSynchronizeStrategy.class);
	private List<SynchronizeListener> listeners = new ArrayList<SynchronizeListener>();
	private PersistenceService persistenceService;
	private PersistenceService filePersistenceService;
	private boolean autoCommit = false;

	/**
	 * Constructeur.
	 * 
	 * @param persistenceService
	 *            le service de persistence
	 */
	public DefaultSynchronizeStrategy(PersistenceService persistenceService) {
		this.persistenceService = persistenceService;
	}

	/**
	 * Constructeur.
	 * 
	 * @param persistenceService
	 *            le service de persistence
	 * @param filePersistenceService
	 *            le service de persistence des fichiers
	 */
	public DefaultSynchronizeStrategy(PersistenceService persistenceService, PersistenceService filePersistenceService) {
		this.persistenceService = persistenceService;
		this.filePersistenceService = filePersistenceService;
	}

	@Override
	@Transactional(policy = TransactionPolicyType.REQUIRED)
	public void synchonize(BusinessContext businessContext, Collection businesses) throws Exception {
		boolean hasFileManager = (filePersistenceService != null);
		Object[] array = businesses.toArray();
		Transaction fileServiceTransaction = null;

		try {
			LOGGER.debug("auto-commit =  {}", autoCommit);

			if (hasFileManager) {
				fileServiceTransaction = filePersistenceService.getTransaction();
			}

			for (int i=0; i<array.length; i++) {
				prepareListeners((Business) array[i]);
			}

			for (int i=0; i<array.length; i++) {
				Business business = (Business) array[i];

				if (business instanceof PersistentEntity) {
					persistenceService.save((PersistentEntity) business);
					LOGGER.debug("{} save()", business);
					persistenceService.flush();

					if (hasFileManager) {
						filePersistenceService.flush();
					}
					LOGGER.debug("flush()");
				}
			}

			for (int i=0; i<array.length; i++) {
				terminateListeners((Business) array[i]);
			}

			if (hasFileManager) {
				ValidationContext validationContext = BusinessContext.getCurrentValidationContext();

				if (validationContext != null && (validationContext.containsErrorsOrWarningsAndMustCare())) {
					clean(fileServiceTransaction);
				} else {
					fileServiceTransaction.commit();
				}
			}
		} catch (RuleException re) {
			clean(fileServiceTransaction);
			throw re;
		} catch (Exception e) {
			clean(fileServiceTransaction);
			throw e;
		}
	}

	protected void clean(Transaction fileServiceTransaction) {
		if (fileServiceTransaction != null) {
			LOGGER.debug("Rollbacking FileService transaction ...");
			fileServiceTransaction.rollback();
		}
	}

	@Override
	public void addSynchronizeListener(SynchronizeListener synchronizeListener) {
		listeners.add(synchronizeListener);
	}

	protected void prepareListeners(Business business) throws Exception {
		for (SynchronizeListener synchronizeListener : listeners) {
			synchronizeListener.prepareSynchronization(business);
		}
	}

	protected void terminateListeners(Business business) throws Exception {
		for (SynchronizeListener synchronizeListener : listeners) {
			synchronizeListener.terminateSynchronization(business);
		}
	}

	@Override
	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}
}

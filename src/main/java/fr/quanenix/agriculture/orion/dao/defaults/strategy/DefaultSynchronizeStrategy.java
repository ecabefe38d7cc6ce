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
import fr.quanenix.agriculture.orion.file.FileDescriptor;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.file.FilePersistenceService;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stratégie d'enregistrement par défaut : chaque objet est enregistré par le service de persistance, puis écrit
 * (flush). Avec un service de persistance des fichiers, l'enregistrement se fait aussi dans une transaction de ce
 * service : les fichiers joints retirés (les {@link FileDescriptor} de la corbeille du contexte) y sont supprimés, et
 * les fichiers envoyés (propriétés {@link FileDescriptor} des objets qui portent un fichier reçu) y sont enregistrés,
 * l'objet en étant le porteur (un fichier remplacé est d'abord supprimé). La transaction des fichiers est validée,
 * ou annulée si l'enregistrement échoue ou si le contexte de validation contient des erreurs.
 */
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
		// The file service is optional. Without it, no file transaction is opened and the trash
		// and file properties are ignored.
		boolean hasFileManager = (filePersistenceService != null);
		Object[] array = businesses.toArray();
		Transaction fileServiceTransaction = null;
		// fichiers envoyés enregistrés, avec leur chemin d'avant (rendu si la transaction des fichiers est annulée)
		Map<FileDescriptor, String> uploaded = new LinkedHashMap<FileDescriptor, String>();

		try {
			LOGGER.debug("auto-commit =  {}", autoCommit);

			if (hasFileManager) {
				// The transaction is obtained before any file is deleted, so trash deletions and
				// uploads are rolled back together.
				fileServiceTransaction = filePersistenceService.getTransaction();
				deleteRemovedFiles(businessContext);
			}

			// Every object is prepared before any of them is saved, and terminate runs only after
			// all of them have been saved and flushed.
			for (int i=0; i<array.length; i++) {
				prepareListeners((Business) array[i]);
			}

			for (int i=0; i<array.length; i++) {
				Business business = (Business) array[i];

				// Objects that are not PersistentEntity still go through the listeners but are not
				// saved.
				if (business instanceof PersistentEntity) {
					persistenceService.save((PersistentEntity) business);
					LOGGER.debug("{} save()", business);
					// Uploaded files are handled only after the object is saved, and only when
					// there is a file service.
					boolean withFiles = hasFileManager && saveUploadedFiles((PersistentEntity) business, uploaded);
					persistenceService.flush();

					if (hasFileManager) {
						filePersistenceService.flush();
						if (withFiles) {
							// chemins des fichiers posés par le service des fichiers
							persistenceService.flush();
						}
					}
					LOGGER.debug("flush()");
				}
			}

			for (int i=0; i<array.length; i++) {
				terminateListeners((Business) array[i]);
			}

			if (hasFileManager) {
				ValidationContext validationContext = BusinessContext.getCurrentValidationContext();

				// Errors or warnings roll back only the file transaction and restore previous
				// paths. Changes to the main persistence service are not undone here.
				if (validationContext != null && (validationContext.containsErrorsOrWarningsAndMustCare())) {
					clean(fileServiceTransaction, uploaded);
				} else {
					// File items are cleared only after the commit succeeds, so after a rollback
					// the received content is still there to save again.
					fileServiceTransaction.commit();
					// enregistrés : le contenu reçu n'est plus à écrire
					for (FileDescriptor fileDescriptor : uploaded.keySet()) {
						fileDescriptor.setFileItem(null);
					}
				}
			}
		} catch (RuleException re) {
			clean(fileServiceTransaction, uploaded);
			throw re;
		} catch (Exception e) {
			clean(fileServiceTransaction, uploaded);
			throw e;
		}
	}

	/**
	 * Supprime, dans la transaction des fichiers, les fichiers enregistrés des {@link FileDescriptor} de la corbeille
	 * du contexte (fichiers retirés de leur objet).
	 */
	protected void deleteRemovedFiles(BusinessContext businessContext) throws Exception {
		// A null context or trash means there is nothing to delete.
		if (businessContext == null || businessContext.getTrash() == null) {
			return;
		}
		for (Object removed : businessContext.getTrash().toArray()) {
			if (removed instanceof FileDescriptor) {
				deleteStoredFile((FileDescriptor) removed, ((FileDescriptor) removed).getFilePath());
			}
		}
	}

	/**
	 * Passe au service des fichiers les fichiers reçus de l'objet (propriétés de type {@link FileDescriptor} qui
	 * portent un fichier envoyé), l'objet en étant le porteur ; le fichier enregistré qu'un fichier reçu remplace est
	 * supprimé.
	 *
	 * @param uploaded reçoit les fichiers passés au service, avec leur chemin d'avant
	 * @return vrai si l'objet avait des fichiers reçus
	 */
	protected boolean saveUploadedFiles(PersistentEntity business, Map<FileDescriptor, String> uploaded)
			throws Exception {
		boolean found = false;
		// Every readable property whose type is FileDescriptor or a subtype is checked. A setter
		// is not required.
		for (PropertyDescriptor property : PropertyUtils.getPropertyDescriptors(business)) {
			if (property.getReadMethod() == null || !FileDescriptor.class.isAssignableFrom(property.getPropertyType())) {
				continue;
			}
			FileDescriptor fileDescriptor = (FileDescriptor) property.getReadMethod().invoke(business);
			// A descriptor with no received file item has nothing new, so its stored file is left
			// alone.
			if (fileDescriptor == null || fileDescriptor.getFileItem() == null) {
				continue;
			}
			// The old path is recorded before the save, so clean() can put it back if the file
			// transaction is rolled back.
			String previousPath = fileDescriptor.getFilePath();
			deleteStoredFile(fileDescriptor, previousPath);
			fileDescriptor.setHolder(business);
			fileDescriptor.setFileSize(fileDescriptor.getFileItem().getSize());
			fileDescriptor.setLastUpdated(new Date());
			filePersistenceService.save(fileDescriptor);
			uploaded.put(fileDescriptor, previousPath);
			LOGGER.debug("Fichier {} de {} ({}) à enregistrer", fileDescriptor.getFileName(), business,
					property.getName());
			found = true;
		}
		return found;
	}

	/**
	 * Supprime un fichier enregistré, s'il l'est encore (un chemin posé par une transaction annulée ne l'est pas).
	 */
	private void deleteStoredFile(FileDescriptor fileDescriptor, String filePath) throws Exception {
		// A null path means nothing was ever stored, so there is nothing to delete.
		if (filePath == null) {
			return;
		}
		// The existence check is done only for a FilePersistenceService. Any other service is
		// always asked to delete.
		if (filePersistenceService instanceof FilePersistenceService
				&& !((FilePersistenceService) filePersistenceService).getFileService().isFileExist(filePath)) {
			return;
		}
		// The delete uses a new descriptor with only the name and path, so the live descriptor and
		// its holder are not passed to the file service.
		FileDescriptor stored = new FileDescriptor(fileDescriptor.getFileName());
		stored.setFilePath(filePath);
		filePersistenceService.delete(stored);
		LOGGER.debug("Fichier {} supprimé", filePath);
	}

	/**
	 * The transaction is rolled back first, then each uploaded descriptor gets back the path it
	 * had before this synchronization.
	 */
	protected void clean(Transaction fileServiceTransaction, Map<FileDescriptor, String> uploaded) {
		clean(fileServiceTransaction);
		for (Map.Entry<FileDescriptor, String> entry : uploaded.entrySet()) {
			entry.getKey().setFilePath(entry.getValue());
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

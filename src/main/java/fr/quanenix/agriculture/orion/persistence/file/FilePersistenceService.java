/*
 * Adapts a FileService to the persistence service contract, handling only FileDescriptor entities.
 * save does not write anything: it queues the descriptor in an in-memory map. flush later builds a
 * storage path for each queued descriptor that has both a holder and a file item, writes its
 * bytes, and always empties the queue. getTransaction starts a file-service transaction and clears
 * the queue, so the expected order is getTransaction, save, flush, then commit or rollback on the
 * returned transaction. load reads a stored file back into a disk-backed FileItem, and delete
 * removes the file at a descriptor's path. The query, filter, detach, refresh and connection
 * getter and setter methods throw PersistenceException.
 */
package fr.quanenix.agriculture.orion.persistence.file;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.file.FileDescriptor;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class FilePersistenceService implements PersistenceService {
    /**
     * Used only by the fromRow query overloads and the filter methods; the other unsupported
     * methods throw with the localized message instead.
     */
    private final String UNSUPPORTED_OPERATION = "Opération non supportée !";

	private FileService fileService;

    /**
     * Pending writes, keyed by the descriptor itself. Saving the same instance again replaces its
     * entry rather than adding a second one. The map is emptied by getTransaction and at the end
     * of every flush.
     */
    private Map descriptors = new HashMap();

    /**
     * Constructeur
     * 
     */
    public FilePersistenceService(FileService service) throws PersistenceException {
        // A service is required up front because every file operation and the transaction object
        // go through getFileService.
        if (service == null) {
            throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.nullFileServiceException"));
        }
        fileService = service;
    }

    /**
     * Nothing to attach: descriptors are tracked only through save.
     */
    public void attach(PersistentEntity persistentEntity) throws PersistenceException {
    }

    public void clearSyncStatements() throws PersistenceException {
        throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.unsupportedOperation"));
    }

    public void delete(PersistentEntity persistentEntity) throws PersistenceException {
        // The else branch puts the entity's runtime class in the message, so it needs a non-null
        // entity.
        if (persistentEntity instanceof FileDescriptor) {
        	try {
	            FileDescriptor fileDescriptor = (FileDescriptor)persistentEntity;
	            if (fileDescriptor != null) {
	                String filePath = fileDescriptor.getFilePath();
	                // The PersistenceException thrown here is caught by the catch below and
	                // wrapped again, so callers see the message prefixed with this class name,
	                // with this exception as its cause.
	                if (getFileService().deleteFile(filePath) == false) {
	                    throw new PersistenceException(
	                            Messages.getMessage("persistence.file.FilePersistenceService.fileSuppress") + 
	                            filePath + 
	                            Messages.getMessage("persistence.file.FilePersistenceService.ko"));
	                }
	            }
            }
            catch (Exception e) {
                throw new PersistenceException(this.getClass() + " delete : " + e.getMessage(), e);
		    }
        } else {
            throw new PersistenceException(
                    Messages.getMessage("persistence.file.FilePersistenceService.class") + 
                    persistentEntity.getClass() + 
                    Messages.getMessage("persistence.file.FilePersistenceService.isnotFileHolderType"));
        }
    }

    /**
     * Does nothing; the connection is closed by stop or when a transaction ends.
     */
    public void disconnect() throws PersistenceException {
    }

    public void detach(Collection persistentEntities) throws PersistenceException {
        throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.unsupportedOperation"));
    }

    public void detach(PersistentEntity persistentEntity) throws PersistenceException {
        throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.unsupportedOperation"));
    }

    public Collection find(String query, boolean cacheable) throws PersistenceException {
        throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.unsupportedOperation"));
    }

    public Collection find(String query, Map parameters, boolean cacheable) throws PersistenceException {
        throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.unsupportedOperation"));
    }

    public Collection findUsingNamedQuery(String queryName, boolean cacheable) throws PersistenceException {
        throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.unsupportedOperation"));
    }

    public Collection findUsingNamedQuery(String queryName, Map parameters, boolean cacheable) throws PersistenceException {
        throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.unsupportedOperation"));
    }

    public void flush() throws PersistenceException {
        try {
            Collection values = descriptors.values();
            Iterator iterator = values.iterator();
            while (iterator.hasNext()) {
                FileDescriptor fileDescriptor = (FileDescriptor) iterator.next();
                // Descriptors without a holder or without an uploaded item are skipped, but the
                // finally block still drops them from the queue.
                PersistentEntity holder = fileDescriptor.getHolder(); 
                if (holder != null && fileDescriptor.getFileItem() != null) {
                    // Short class name of the holder, without any proxy suffix
                    StringBuffer className = new StringBuffer(holder.getClass().getName());
                    int proxySuffixIndex = className.indexOf("$$");
                    if (proxySuffixIndex != -1) {
                    	className.delete(proxySuffixIndex, className.length());
                    }
                    int shortNameIndex = className.lastIndexOf(".");
                    if (shortNameIndex != -1) {
                    	className.delete(0, shortNameIndex + 1);
                    }
                    // The path has the form ClassName/identifier/baseName. For example, holder
                    // Plot with id 42 and upload C:\docs\map.pdf gives Plot/42/map.pdf, so each
                    // holder instance gets its own directory.
                    StringBuffer filePathBuffer = new StringBuffer();
                    filePathBuffer.append(className);
                    filePathBuffer.append("/");
                    filePathBuffer.append(holder.getIdentifier().toString());
                    filePathBuffer.append("/");
                    filePathBuffer.append(baseName(fileDescriptor.getFileName()));
                    // The path is stored on the descriptor before the write, so it keeps the new
                    // path even if the write below fails.
                    fileDescriptor.setFilePath(filePathBuffer.toString());
                    
                    // FileItem.get loads the whole content into memory before it is handed to the
                    // file service.
                    byte [] datas = fileDescriptor.getFileItem().get();
                    String filePath = fileDescriptor.getFilePath();
                    // A false result stops the loop. Descriptors not yet reached are not written,
                    // and the finally block discards them.
                    if (getFileService().writeFile(datas, filePath) == false) {
                        throw new PersistenceException(
                                Messages.getMessage("persistence.file.FilePersistenceService.writeFile") + 
                                filePath + 
                                Messages.getMessage("persistence.file.FilePersistenceService.ko"));
                    }
                }            
            }
        } catch (PersistenceException e) {
            // Rethrown as-is so that write failures are not wrapped twice.
            throw e;
        } catch (IllegalArgumentException e) {
            // Comes from baseName rejecting a file name.
            throw new PersistenceException(e);
        } finally {
            // Runs on success and on failure, so after a failed flush the descriptors must be
            // saved again before retrying.
            descriptors.clear();
        }
    }

    /**
     * Dernier élément du nom de fichier, sans aucun répertoire.
     */
    private static String baseName(String fileName) {
        // A null name is returned as-is, and StringBuffer.append then writes it as the text null.
        if (fileName == null) {
            return null;
        }
        // Takes the last slash or backslash, so client paths in either style reduce to their last
        // segment. With no separator the index is -1, and substring(0) keeps the whole name.
        int separatorIndex = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        String name = fileName.substring(separatorIndex + 1);
        // For example, "dir/" leaves an empty name, which is rejected. So are "." and "..", which
        // means the segment can never point at or above the holder's directory.
        if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
            throw new IllegalArgumentException("Nom de fichier invalide : " + fileName);
        }
        return name;
    }

    public Connection getConnection() throws PersistenceException {
        throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.unsupportedOperation"));
    }

    public Transaction getTransaction() throws PersistenceException {
        // The transaction's constructor connects the file service before the transaction is
        // started.
        Transaction transaction = new FilePersistenceServiceTransaction(this);
        try {
            getFileService().startTransaction();
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
        // Discards descriptors saved before this transaction began.
        descriptors.clear();
        return transaction;
    }

    public boolean isManaging(PersistentEntity persistentEntity) throws PersistenceException {
        return false;
    }

    public Object load(Class clazz, Serializable id) throws PersistenceException {
    	// Connects the file service even when id is not a FileDescriptor, in which case null is
    	// returned.
    	fileService.connect();
        if (id instanceof FileDescriptor) {
            FileDescriptor fileDescriptor = (FileDescriptor) id;
            String filePath = fileDescriptor.getFilePath();
            try {
                InputStream inputStream = getFileService().readFile(filePath);
                DiskFileItemFactory diskFileItemFactory = new DiskFileItemFactory();
                // Creates an item with an empty field name and content type, named after the
                // descriptor's file name. DiskFileItemFactory decides whether the content stays in
                // memory or goes to a temporary file.
                FileItem fileItem = diskFileItemFactory.createItem("", "", true, fileDescriptor.getFileName());
                OutputStream outputStream = fileItem.getOutputStream();
                int available = inputStream.available();
                // available() only estimates readiness and may be 0. In that case a 4096-byte
                // buffer is used, and the loop reads until read returns -1 whatever the buffer
                // size.
                byte [] datas = new byte[available > 0 ? available : 4096];
                int length;
                while ((length = inputStream.read(datas)) != -1) {
                    outputStream.write(datas, 0, length);
                    outputStream.flush();
                }
                inputStream.close();
                outputStream.close();
                // Returns the same descriptor instance it was given, now carrying the loaded
                // content.
                fileDescriptor.setFileItem(fileItem);
                return fileDescriptor;
            } catch (Exception e) {
                // Any failure, including a missing path, surfaces as this generic message, without
                // the original exception as cause.
                throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.readFileKo"));
            }
        }
        return null;
    }

    public void reconnect() throws PersistenceException {
    }

    public void refresh(PersistentEntity persistentEntity) throws PersistenceException {
        throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.unsupportedOperation"));
    }
    
    public void save(PersistentEntity persistentEntity) throws PersistenceException {
        // The file is only written to the file service on flush
        if (persistentEntity instanceof FileDescriptor) {
            FileDescriptor fileDescriptor = (FileDescriptor)persistentEntity;
            // Only queues the descriptor. Nothing reaches the file service until flush.
            descriptors.put(fileDescriptor, fileDescriptor);
        } else {
            throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.isNotFileDescriptorType"));
        }
    }

    public void setConnection(Connection connection) throws PersistenceException {
        throw new PersistenceException(Messages.getMessage("persistence.file.FilePersistenceService.unsupportedOperation"));
    }

    /**
     * Ignored; getMaxResults always reports 0.
     */
    public void setMaxResults(int results) {
    }

    public MappingConfiguration getMappingConfiguration() {
        return null;
    }

    public PersistenceListener getPersistenceListener(Class businessClass) {
        return null;
    }

	/**
	 * start and stop open and close the file service connection outside any transaction.
	 */
	public void start() throws Exception {
        fileService.connect();
	}

	public void stop() throws Exception {
        fileService.disconnect();
	}

    public boolean isTransient(PersistentEntity persistentEntity) {
        return false;
    }

    /**
     * @return the descriptors
     */
    public Map getDescriptors() {
        // Returns the live queue, not a copy, so a caller's changes alter what the next flush
        // writes.
        return descriptors;
    }

    /**
     * @param descriptors the descriptors to set
     */
    public void setDescriptors(Map descriptors) {
        // flush casts every value to FileDescriptor, so a replacement map must hold only
        // descriptors.
        this.descriptors = descriptors;
    }

    /**
     * @return the fileService
     */
    public FileService getFileService() {
        return fileService;
    }

    /**
     * @param fileService the fileService to set
     */
    public void setFileService(FileService fileService) {
        this.fileService = fileService;
    }

    public boolean useXA() {
        return false;
    }

    public int getMaxResults() {
        return 0;
    }

    public Collection find(String query, Map parameters, boolean cacheable, int fromRow) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    public Collection findUsingNamedQuery(String queryName, boolean cacheable, int fromRow) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    public Collection findUsingNamedQuery(String queryName, Map parameters, boolean cacheable, int fromRow) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    public Collection find(String query, boolean cacheable, int fromRow) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    public void disableFilter(String string) throws PersistenceException {
         throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

    public void enableFilter(String string, Map<String, Object> map) throws PersistenceException {
        throw new PersistenceException(UNSUPPORTED_OPERATION);
    }

	public boolean isStarted() {
		// Throws an unchecked exception rather than PersistenceException, so callers cannot use it
		// to test the service's state.
		throw new UnsupportedOperationException("Not supported yet.");
	}
    
}

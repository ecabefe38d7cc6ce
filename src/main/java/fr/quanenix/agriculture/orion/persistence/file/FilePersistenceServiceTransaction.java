/*
 * Drives one file-service transaction on behalf of a FilePersistenceService. Creating it connects
 * the file service. commit and rollback end the transaction and disconnect, and an IOException
 * from either is rethrown as TransactionException.
 */
package fr.quanenix.agriculture.orion.persistence.file;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.o2.transaction.TransactionException;
import fr.quanenix.agriculture.o2.transaction.TransactionStatus;

import java.io.IOException;

public class FilePersistenceServiceTransaction implements Transaction {

    private FilePersistenceService filePersistenceService;

    /**
     * Constructeur
     * 
     */
    public FilePersistenceServiceTransaction(FilePersistenceService filePersistenceService) {
        this.filePersistenceService = filePersistenceService;
        // Connecting here means each getTransaction call opens a connection, which commit or
        // rollback later closes.
        this.filePersistenceService.getFileService().connect();
    }

    public void commit() throws TransactionException {
        try {
            // The file service is looked up on each call, so replacing it on the persistence
            // service before commit changes which service is committed and disconnected.
            filePersistenceService.getFileService().commitTransaction();
        } catch (IOException e) {
            throw new TransactionException(e);
        } finally {
            // The finally block disconnects even when the commit fails, so a failed commit cannot
            // be retried on the same connection.
            filePersistenceService.getFileService().disconnect();
        }
    }

    public TransactionStatus getStatus() {
        // No status is tracked; callers get null.
        return null;
    }

    public void rollback() throws TransactionException {
        try {
            // Asks the file service to abort the transaction opened by getTransaction.
            filePersistenceService.getFileService().abortTransaction();
        } catch (IOException e) {
            throw new TransactionException(e);
        } finally {
            filePersistenceService.getFileService().disconnect();
        }
    }

    /**
     * @return the filePersistenceService
     */
    public FilePersistenceService getFilePersistenceService() {
        return filePersistenceService;
    }

    /**
     * @param filePersistenceService the filePersistenceService to set
     */
    public void setFilePersistenceService(FilePersistenceService filePersistenceService) {
        this.filePersistenceService = filePersistenceService;
    }

    /**
     * resume and suspend do nothing, so the file-service transaction stays open while suspended.
     */
    public void resume() throws TransactionException {
    }

    public void suspend() throws TransactionException {
    }

}

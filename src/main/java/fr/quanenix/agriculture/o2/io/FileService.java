/*
 * Abstracts a file store behind one contract. Callers connect, may wrap work in a transaction,
 * then read, write, copy, move, list, delete and test paths, and query per-file metadata such as
 * modification time, content type, creation date and length. Transaction calls signal failure with
 * IOException, file operations with FileServiceException, and the connection calls declare no
 * checked exception. Writes, copies, moves and deletions report their outcome as a boolean.
 */
package fr.quanenix.agriculture.o2.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface FileService
{
    // Connection
    void connect();

    void disconnect();

    // Transaction
    void startTransaction() throws IOException;

    void abortTransaction() throws IOException;

    void commitTransaction() throws IOException;

    // Access fonctions
    InputStream readFile(String file) throws FileServiceException;

    boolean writeFile(byte[] datas, String name) throws FileServiceException;

    // Copie / deplacement d'un fichier vers un autre chemin (repertoires d'arrivee crees)
    boolean copyFile(String pathFile, String newPathFile) throws FileServiceException;

    boolean moveFile(String pathFile, String newPathFile) throws FileServiceException;

    List getListFile(String pathFolder) throws FileServiceException;

    // Delete / exist fonctions
    boolean deleteFile(String pathFile) throws FileServiceException;

    boolean deleteDir(String pathFolder) throws FileServiceException;

    boolean isFileExist(String name) throws FileServiceException;

    boolean isDirExist(String pathFolder) throws FileServiceException;

    Map getInfos() throws FileServiceException;

    // Interrogation sur les metadonnees HTTP

    Long getFileLastModified(String fileName) throws FileServiceException;

    String getFileContentType(String fileName) throws FileServiceException;

    Long getFileCreationDate(String fileName) throws FileServiceException;

    Long getFileContentLength(String fileName) throws FileServiceException;
}

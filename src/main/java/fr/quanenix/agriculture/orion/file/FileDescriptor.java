package fr.quanenix.agriculture.orion.file;

import fr.quanenix.agriculture.orion.business.BaseEntity;
import fr.quanenix.agriculture.orion.business.PersistentEntity;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.fileupload.FileItem;

/**
 * Métadonnées de fichiers.
 * 
 */
public class FileDescriptor extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long              id;

    private String            fileName;

    private String            filePath;

    private long              fileSize;

    /**
     * Defaults to the creation time of this object; callers overwrite it when loading stored
     * metadata.
     */
    private Date              lastUpdated      = new Date();

    /**
     * Transient: the uploaded item is not serialized, so it is null after deserialization.
     */
    private transient FileItem          fileItem;

    /**
     * Transient, like fileItem: the owning entity is lost on serialization.
     */
    private transient PersistentEntity  holder;

    public FileDescriptor() {
    }

    public FileDescriptor(PersistentEntity holder) {
        this.holder = holder;
    }

    /**
     * @return the fileItem
     */
    public FileItem getFileItem() {
        return fileItem;
    }

    public FileDescriptor(String fileName) {
        this.fileName = fileName;
    }

    public FileDescriptor(String fileName, FileItem fileItem) {
        this.fileName = fileName;
        this.fileItem = fileItem;
    }

    /**
     * @param fileItem the fileItem to set
     */
    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date date) {
        lastUpdated = date;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the filePath
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * @param filePath the filePath to set
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * @return the fileSize
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * @param size the fileSize to set
     */
    public void setFileSize(long size) {
        fileSize = size;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the identifier (Property Id)
     */
    public Serializable getIdentifier() {
        return id;
    }

    /**
     * @return the holder
     */
    public PersistentEntity getHolder() {
        return holder;
    }

    /**
     * @param holder the holder to set
     */
    public void setHolder(PersistentEntity holder) {
        this.holder = holder;
    }

    /**
     * Returns the bare file name, which is null for descriptors built without one.
     */
    public String toString() {
        return fileName;
    }

}

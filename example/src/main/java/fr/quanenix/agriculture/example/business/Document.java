/*
 * An entity holding a title and a reference to an attached file, identified by a Long id that
 * getIdentifier exposes to the BaseEntity contract. Its toString returns the title, so the
 * document displays under its own title.
 */
package fr.quanenix.agriculture.example.business;

import fr.quanenix.agriculture.orion.business.BaseEntity;
import fr.quanenix.agriculture.orion.file.FileDescriptor;

import java.io.Serializable;

/**
 * Document : un titre et un fichier joint, gardé sur le serveur WebDAV. Voir Document.hbm.xml.
 */
public class Document extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String title;

    private FileDescriptor file;

    public Document() {
    }

    public Document(String title) {
        this.title = title;
    }

    /**
     * Returns the same Long as getId. No constructor or setter in this class assigns id, so it
     * stays null until something outside this class fills it in.
     */
    public Serializable getIdentifier() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public FileDescriptor getFile() {
        return file;
    }

    public void setFile(FileDescriptor file) {
        this.file = file;
    }

    @Override
    public String toString() {
        // Returns null for a document built with the no-argument constructor whose title was never
        // set.
        return title;
    }
}

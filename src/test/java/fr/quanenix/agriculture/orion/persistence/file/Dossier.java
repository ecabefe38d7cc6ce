/*
 * Test business entity carrying a single attached file descriptor. Its id is fixed at construction
 * and is also the value getIdentifier returns.
 */
package fr.quanenix.agriculture.orion.persistence.file;

import fr.quanenix.agriculture.orion.business.BaseEntity;
import fr.quanenix.agriculture.orion.file.FileDescriptor;

import java.io.Serializable;

/**
 * Objet métier de test qui porte un fichier joint.
 */
public class Dossier extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long id;

    private FileDescriptor piece;

    public Dossier(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * Identifier and getId give the same Long, so a null id stays null here.
     */
    @Override
    public Serializable getIdentifier() {
        return id;
    }

    public FileDescriptor getPiece() {
        return piece;
    }

    public void setPiece(FileDescriptor piece) {
        this.piece = piece;
    }
}

package fr.quanenix.agriculture.o2.io.format;

import fr.quanenix.agriculture.o2.io.Format;

/**
 * Base des formats : deux formats de la meme classe sont egaux (ils servent de cles)
 */
public abstract class AbstractFormat implements Format {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean equals(Object obj) {
        // Equality is by exact class, so a subclass never equals its parent.
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        // Hash of the class name, matching equality by class.
        return getClass().getName().hashCode();
    }

    @Override
    public String toString() {
        return getFileExtension() + " (" + getMimeContentType() + ")";
    }

}

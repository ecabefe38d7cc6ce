package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Used internally for removing possibility to select a nulll value in a component selection. We should deacttivate this option but cannot
 * find how to, so we add this fake entry which is never shown to user and then remove the possibility to select it.
 * 
 * No way to deactivate in UISelectone component when the value is null so we deactivate in selectItems but the value of the component
 * remains empty, so this piece of code helps in that way.
 * 
 * 
 */
public class NullItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final NullItem NULL = new NullItem();

    /**
     * {@inheritDoc}
     * <p>
     * Null item is null !!! so returns true also if objet is null
     * </p>
     */

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = true;
        // Null and every NullItem instance count as equal; other types fall back to identity and
        // are therefore unequal.
        if (obj != null && !(obj instanceof NullItem)) {
            isEqual = super.equals(obj);
        }
        return isEqual;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "Null item";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the fixed toString text, so every instance shares one hash, as the equals
        // contract requires.
        return new HashCodeBuilder(13, 27).append(this.toString()).toHashCode();
    }

}

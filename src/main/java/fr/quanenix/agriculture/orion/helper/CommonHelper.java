/*
 * Static, null-tolerant checks: emptiness of collections and strings, and equality between two
 * values.
 */
package fr.quanenix.agriculture.orion.helper;

import java.util.Collection;

/**
 * Tests usuels sur les valeurs
 */
public final class CommonHelper {

    private CommonHelper() {
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(String string) {
        // Only the length is tested, so a string of spaces counts as non-empty.
        return string == null || string.length() == 0;
    }

    /**
     * Egalite tolerant les valeurs nulles
     */
    public static boolean equals(Object first, Object second) {
        // A null first value equals only null; otherwise the first value's equals method decides.
        return first == null ? second == null : first.equals(second);
    }

}

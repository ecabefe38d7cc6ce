package fr.quanenix.agriculture.orion.helper;

import java.text.Normalizer;

/**
 * Traitements des chaines de caracteres
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * Remplace chaque caractere non ASCII
     * 
     * @param string chaine a traiter
     * @param replacement texte mis a la place de chaque caractere non ASCII
     */
    public static String replaceNonAscii(String string, String replacement) {
        // The capacity is a hint only. A replacement longer than one character grows the builder.
        StringBuilder result = new StringBuilder(string.length());
        for (char character : string.toCharArray()) {
            // The test works per UTF-16 char, so a character outside the BMP (a surrogate pair)
            // receives two replacements.
            if (character < 128) {
                result.append(character);
            } else {
                result.append(replacement);
            }
        }
        return result.toString();
    }

    /**
     * Construit un nom de fichier : les accents sont retires et les caracteres autres que lettres,
     * chiffres, '.', '-' et '_' sont remplaces par '_'
     */
    public static String toFilename(String string) {
        // NFD splits "é" into "e" plus a combining accent, and \p{M} then drops the accent.
        // Letters without a decomposition, such as "ø", stay and become "_" in the next step.
        String withoutAccents = Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Example: "Été 2.pdf" gives "Ete_2.pdf".
        return withoutAccents.replaceAll("[^A-Za-z0-9._-]", "_");
    }

}

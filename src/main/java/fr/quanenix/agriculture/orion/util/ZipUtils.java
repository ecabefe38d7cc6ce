package fr.quanenix.agriculture.orion.util;

import java.text.Collator;
import java.util.Locale;

/**
 * Zip utility class. This utility class is not dependent on Java zip API but
 * handles functionalities needed to generate zip file and entries.
 * 
 */
public final class ZipUtils {

	//-------------------------------------------------------------------------
	//  Constants
	//-------------------------------------------------------------------------

	/** Collator target characters (ascii). */
	private static final char[] COLLATOR_TARGETS = { 
		'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
		'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };
	
	/** Allowed symbols. */
	private static final char[] ALLOWED_SYMBOLS = { '-', '_', '.', ' ', '(', ')' };
	
	//-------------------------------------------------------------------------
	//  Main methods
	//-------------------------------------------------------------------------

	/**
	 * Return a new zip entry name by removing all special characters and
	 * replacing accents by non-accented equivalents. Final zip entry name
	 * will contain only alphanumeric ascii characters and any of this
	 * symbols ( '-', '_', '.', ' ', '(', ')' ).
	 * 
	 * @param baseName
	 *            the base name of the entry.
	 * @return a new zip entry name.
	 */
	public static String normalizeEntryName(final CharSequence baseName) {
		// Uses the runtime default locale, so accent folding follows the machine's language rules.
		return ZipUtils.normalizeEntryName(baseName, Locale.getDefault());
	}
	
	/**
	 * Return a new zip entry name by removing all special characters and
	 * replacing accents by non-accented equivalents. Final zip entry name
	 * will contain only alphanumeric ascii characters and any of this
	 * symbols ( '-', '_', '.', ' ', '(', ')' ).
	 * 
	 * @param baseName
	 *            the base name of the entry.
	 * @param locale
	 *            locale used to compute entry name. Typically, this should
	 *            be the runtime default locale. 
	 * @return a new zip entry name.
	 */
	public static String normalizeEntryName(final CharSequence baseName, final Locale locale) {
		// get collator instance
		final Collator collator = Collator.getInstance(locale);
		// Canonical decomposition with primary strength makes a letter equal to its base letter
		// whatever its accent or case, so 'É', 'é' and 'E' all match 'e'.
		collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
		collator.setStrength(Collator.PRIMARY);
        
		// normalize base name
		final StringBuffer sb = new StringBuffer(baseName);
		// Tracks the shrinking length, since deletions shift the remaining characters left.
		int length = sb.length();
		// Example: "Été (1)!" gives "Ete (1)". 'É' becomes 'E', 'é' becomes 'e', and '!' is
		// dropped. An empty input gives an empty string, and a null input fails when the buffer is
		// built.
		for (int i = 0; i < length; i++) {
			final char c = sb.charAt(i);
			if (!Character.isDigit(c)) {
				if (Character.isLetter(c)) {
					// Collator equality ignores case, so the case of the result is taken from the
					// source character below.
					final int targetIndex = ZipUtils.indexOfTarget(Character.toString(c), collator);
					if (targetIndex != -1) {
						final char target = ZipUtils.COLLATOR_TARGETS[targetIndex];
						if (Character.isUpperCase(c)) {
							sb.setCharAt(i, Character.toUpperCase(target));
						} else {
							sb.setCharAt(i, target);
						}
					} else {
						// A letter with no a-z base letter at primary strength is removed.
						// Stepping back keeps the index on the character that moved into this
						// slot.
						sb.deleteCharAt(i);
						i--;
						length--;
					}
				} else if (!ZipUtils.isAllowedSymbol(c)) {
					// Same index adjustment as for dropped letters.
					sb.deleteCharAt(i);
					i--;
					length--;
				}
			}
		}
		
		return sb.toString();
	}
	
	//-------------------------------------------------------------------------
	//  Private helper methods
	//-------------------------------------------------------------------------

	/**
	 * Return the index of source into target sequence.
	 * 
	 * @param source the source.
	 * @param collator the collator used to check if target contains source.
	 * @return the index of source into target sequence.
	 */
	private static int indexOfTarget(final String source, final Collator collator) {
		// Linear scan over the 26 targets, returning the first one the collator finds equal. Each
		// letter of the name costs up to 26 comparisons.
		for (int i = 0, length = ZipUtils.COLLATOR_TARGETS.length; i < length; i++) {
			final String target = Character.toString(ZipUtils.COLLATOR_TARGETS[i]);
			if (collator.equals(source, target)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns true if the given character belongs to the allowed symbols.
	 * 
	 * @param c a character.
	 * @return true if the given character belongs to the allowed symbols.
	 */
	private static boolean isAllowedSymbol(final char c) {
		for (int i = 0, length = ZipUtils.ALLOWED_SYMBOLS.length; i < length; i++) {
			if (c == ZipUtils.ALLOWED_SYMBOLS[i]) {
				return true;
			}
		}
		return false;
	}
	
	//-------------------------------------------------------------------------
	//  End of class
	//-------------------------------------------------------------------------
	
	/**
	 * Constructor. Class can not be instantiated.
	 */
	private ZipUtils() {
		super();
	}
}

/*
 * Checked failure raised while turning a query fragment into query text.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator;

public class TranslationException extends Exception {

	public TranslationException(String message) {
		super(message);
	}

	public TranslationException(Exception e) {
		super(e);
	}


}

/*
 * Persistence exception built by wrapping another exception, whose message it then reports.
 */
package fr.quanenix.agriculture.orion.persistence;

public class NonUniquePersitentEntityException extends PersistenceException {

	private static final long serialVersionUID = 1L;

	public NonUniquePersitentEntityException(Exception e) {
		super(e);

	}

}

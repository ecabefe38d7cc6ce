/*
 * Serializable sink for a report or a user error; respond can fail with ResultProcessingException,
 * and the nested ErrorReporter takes errors alone.
 */
package fr.quanenix.agriculture.ors;

import java.io.Serializable;

public interface ClientResponder extends Serializable {
	
	public void accept(IReport report);	
	public void accept(AbstractUserException exception);
	public void respond() throws ResultProcessingException;
	
	public interface ErrorReporter extends Serializable {
		public void report(AbstractUserException exception);
	}
}

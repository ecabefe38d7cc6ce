package fr.quanenix.agriculture.orion.report.target;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.Target;

/**
 * <p>
 * A target to which the report should be sent by mail.
 * 
 * <p>
 */
public class MailTarget implements Target {


	/**
	 * Serializable through Target. The class has no fields, so any two instances serialize alike.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Method which is called after an action has been initialized by the jsp
	 * page
	 */
	public Object getOutcome() {
		// No outcome is produced for mail delivery.
		return null;
	}

	@Override
	public String getScript() {
		// No script is provided for this target.
		return null;
	}

	public String getScript(String reference) {
		// No script either, whatever the reference.
		return null;
	}
	
	public String getName() {
		// The name comes from the message bundle under this key rather than from a fixed string.
		return Messages.getMessage("report.Target.MailTarget.name");
	}

	@Override
	public boolean equals(Object obj) {
		// Every MailTarget equals every other MailTarget, because the class carries no state.
		if(obj instanceof MailTarget)
			return true;
		return false;
	}
	
	@Override
	public int hashCode() {
		// All instances return the same name, so equal instances share a hash code as equals
		// requires.
		return getName().hashCode();
	}

}

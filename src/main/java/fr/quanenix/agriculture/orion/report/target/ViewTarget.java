package fr.quanenix.agriculture.orion.report.target;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.Target;
import fr.quanenix.agriculture.orion.view.helper.ViewHelper;

/**
 * <p>
 * This class represents all the targets to which the report should be sent.
 * 
 * 
 * A <code>ViewTarget</code> permits to open in a separate window a new tab in
 * order to download the report file depending of its format.
 * 
 * <p>
 */
public class ViewTarget implements Target {

	/**
	 * Field contextPath
	 **/
	private String contextPath;

	/**
	 * Constructor
	 */
	public ViewTarget() {
		// le chemin de contexte est lu au premier script : un rapport peut être lancé hors d'une requête JSF
	}

	/**
	 * The path is kept after the first non-null read. A null result is looked up again on the next
	 * script.
	 */
	private String getContextPath() {
		if (contextPath == null) {
			contextPath = ViewHelper.getContextPath();
		}
		return contextPath;
	}


	private static final long serialVersionUID = 1L;

	/**
	 * Method which is called after an action has been initialized by the jsp
	 * page
	 */
	public Object getOutcome() {
		return null;
	}

	@Override
	public String getScript() {
		StringBuffer scriptBuffer = new StringBuffer();
		scriptBuffer.append("window.open('");
		scriptBuffer.append(getContextPath());
		// 'REPORT' is the window name, so every report opens in the same named browser window.
		scriptBuffer.append("/servlet/ReportServlet','REPORT');");
		return scriptBuffer.toString();
	}

	/**
	 * Returns the script used to open a new browser tab
	 * 
	 * @param reference
	 * @return the script
	 * 
	 * @uml.property name="script"
	 */
	public String getScript(String reference) {
		StringBuffer scriptBuffer = new StringBuffer();
		// The reference becomes the ref query parameter of the servlet URL, inside a single-quoted
		// script string.
		scriptBuffer.append("orion.notifications.openWindowAndCloseNotification(this,'");
		scriptBuffer.append(getContextPath());
		scriptBuffer.append("/servlet/ReportServlet?ref=");
		scriptBuffer.append(reference);
		scriptBuffer.append("','REPORT');");
		return scriptBuffer.toString();
	}
	
	public String getName() {
		return Messages.getMessage("report.target.ViewTarget.name");
	}

	@Override
	public boolean equals(Object obj) {
		// All ViewTargets are equal. hashCode uses only the name message, so equal instances hash
		// alike.
		if(obj instanceof ViewTarget)
			return true;
		return false;
	}
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}

}

package fr.quanenix.agriculture.orion.report.target;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.Target;

/**
 * <p>
 * Cible qui dépose le document produit dans un fichier du service de fichiers des rapports (dossier et service
 * donnés par la fabrique du service de rapports), sous le nom de fichier du rapport.
 * </p>
 * <p>
 * Rien n'est ouvert dans le navigateur : le lecteur du rapport donne le chemin du fichier déposé.
 * </p>
 */
public class FileTarget implements Target {

	private static final long serialVersionUID = 1L;

	public Object getOutcome() {
		return null;
	}

	@Override
	public String getScript() {
		// There is no script: nothing is opened in the browser for this target.
		return null;
	}

	public String getScript(String reference) {
		return null;
	}

	public String getName() {
		return Messages.getMessage("report.target.FileTarget.name");
	}

	@Override
	public boolean equals(Object obj) {
		// All FileTarget instances are equal, and hashCode depends only on the class name, which
		// keeps the two consistent.
		return obj instanceof FileTarget;
	}

	@Override
	public int hashCode() {
		return FileTarget.class.getName().hashCode();
	}

}

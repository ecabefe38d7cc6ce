package fr.quanenix.agriculture.o2.io.helper;

import java.io.File;

/**
 * Classe utilitaire de traitement de fichier.
 */
public final class FileHelper {

	/**
	 * Constructeur privé.
	 */
	private FileHelper() {

	}

	/**
	 * Récupère le nom du fichier à partir d'un chemin.
	 * 
	 * @param path
	 *            Chemin du fichier.
	 * @return Le nom du fichier.
	 */
	public static String getFileName(final String path) {
		if (path != null) {
			File f = new File(path);
			return f.getName();
		}

		return null;
	}

	/**
	 * Récupère le repertoire parent d'un fichier.
	 * 
	 * @param path
	 *            Chemin du fichier.
	 * @return Le répertoire parent.
	 */
	public static String getFileDirectory(final String path) {
		if (path != null) {
			File f = new File(path);
			// Null when the path has no separator, e.g. "doc.pdf".
			return f.getParent();
		}

		return null;
	}

	/**
	 * Récupère l'extension du fichier
	 * 
	 * @param path
	 *            Chemin du fichier.
	 * @return L'extension.
	 */
	public static String getExtension(final String path) {
		if (path != null) {
			File f = new File(path);
			String file = f.getName();
			// With no dot, lastIndexOf gives -1 and the whole name is returned ("README" gives
			// "README"). "a.tar.gz" gives "gz", and ".bashrc" gives "bashrc".
			int index = file.lastIndexOf(".");
			return file.substring(index + 1);

		}

		return null;
	}

	/**
	 * Affiche le résultat des méthodes utilitaires sur quelques chemins d'exemple.
	 * 
	 * @param args
	 *            Arguments de la ligne de commande (non utilisés).
	 */
	public static void main(final String[] args) {
		// Separators follow the running platform. On Unix, backslashes are not separators, so this
		// path gives the whole string as name and a null parent.
		System.out.println(FileHelper.getFileName("c:\\toto\titi\\tata\\doc.pdf"));
		System.out.println(FileHelper.getFileDirectory("c:\\toto\titi\\tata\\doc.pdf"));
		System.out.println(FileHelper.getExtension("c:\\toto\titi\\tata\\doc.pdf"));
		System.out.println(FileHelper.getFileName("/toto/titi/doc.pdf"));
		System.out.println(FileHelper.getFileDirectory("/toto/titi/doc.pdf"));
		System.out.println(FileHelper.getExtension("/toto/titi/doc.pdf"));
	}

}

package fr.quanenix.agriculture.orion.action;

/**
 * Affiche (ou télécharge) le fichier d'une propriété de type FileDescriptor de l'objet du contrôleur métier,
 * dans une fenêtre de la taille donnée. Les composants ShowFile* lui donnent le nom de la propriété et la taille.
 * <p>
 * Ne porte encore que ses paramètres : l'envoi du fichier au navigateur vient avec le service de fichiers
 * (issue des fichiers sur WebDAV).
 */
public class ShowFileAction extends BusinessAction {

	private static final long serialVersionUID = 1L;

	/** Nom de la propriété de l'objet métier qui porte le FileDescriptor à afficher. */
	private String fileDescriptorPropertyName;

	/** Largeur de la fenêtre, optionnelle. */
	private Integer width;

	/** Hauteur de la fenêtre, optionnelle. */
	private Integer height;

	public ShowFileAction() {
		// reste sur la vue courante
		setOutcome(null);
	}

	@Override
	public boolean createsTransition() {
		return false;
	}

	public String getFileDescriptorPropertyName() {
		return fileDescriptorPropertyName;
	}

	public void setFileDescriptorPropertyName(String fileDescriptorPropertyName) {
		this.fileDescriptorPropertyName = fileDescriptorPropertyName;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}
}

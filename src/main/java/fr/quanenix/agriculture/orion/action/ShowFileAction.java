package fr.quanenix.agriculture.orion.action;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.o2.io.helper.ExtensionsHelper;
import fr.quanenix.agriculture.o2.io.helper.FileHelper;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.file.FileDescriptor;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.InternalMessage;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.view.helper.ViewHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.fileupload.FileItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Affiche (ou télécharge) le fichier d'une propriété de type FileDescriptor de l'objet du contrôleur métier,
 * dans une fenêtre de la taille donnée. Les composants ShowFile* lui donnent le nom de la propriété et la taille.
 * <p>
 * Le fichier est celui que l'utilisateur vient d'envoyer s'il n'est pas encore enregistré, sinon il est relu par le
 * service de persistance des fichiers par défaut de la session ; il est envoyé au navigateur en réponse à la requête
 * (la page n'est pas rendue), avec le type MIME de son format ({@link ExtensionsHelper}, d'après l'extension du
 * nom), pour être montré dans le navigateur ou, si son format l'impose ({@link Format#isForceDownload()}), téléchargé.
 * Un objet sans fichier, ou un fichier illisible, laisse un message à l'utilisateur sur la page.
 */
public class ShowFileAction extends BusinessAction {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ShowFileAction.class);

	/** Nom de la propriété de l'objet métier qui porte le FileDescriptor à afficher. */
	private String fileDescriptorPropertyName;

	/** Largeur de la fenêtre, optionnelle. */
	private Integer width;

	/** Hauteur de la fenêtre, optionnelle. */
	private Integer height;

	/**
	 * A null outcome keeps the current view, where the warnings of execute are shown.
	 */
	public ShowFileAction() {
		// reste sur la vue courante
		setOutcome(null);
	}

	@Override
	public boolean createsTransition() {
		// Showing a file pushes nothing on the transition stack.
		return false;
	}

	@Override
	public Object execute() throws Exception {
		FileDescriptor fileDescriptor = getFileDescriptor();
		if (fileDescriptor == null) {
			warn(Messages.getMessage("action.ShowFileAction.noFile"));
			// No file: a warning is left and the null outcome re-renders the current page.
			return super.execute();
		}
		byte[] content;
		try {
			content = read(fileDescriptor);
		} catch (Exception e) {
			// Any failure while reading is caught: the path goes to the log, only the file name to
			// the user.
			LOGGER.warn("Fichier {} illisible : {}", fileDescriptor.getFilePath(), e.getMessage());
			warn(Messages.getMessage("action.ShowFileAction.unreadableFile") + fileDescriptor.getFileName());
			return super.execute();
		}
		send(fileDescriptor.getFileName(), content);
		// Must follow send: it stops the view from being rendered into the response that already
		// holds the file.
		ViewHelper.responseComplete();
		return super.execute();
	}

	/**
	 * @return le fichier de la propriété {@link #getFileDescriptorPropertyName()} de l'objet sélectionné du
	 *         contrôleur, null s'il n'y en a pas
	 */
	protected FileDescriptor getFileDescriptor() throws Exception {
		// Only the first selected object is used; a null or empty selection, or no property name,
		// gives no file.
		Collection selection = getController() == null ? null : getController().getSelection();
		if (selection == null || selection.isEmpty() || fileDescriptorPropertyName == null) {
			return null;
		}
		Object business = selection.iterator().next();
		if (business == null) {
			return null;
		}
		// A missing property throws here, outside the try of execute, so it leaves execute
		// uncaught.
		Object value = PropertyUtils.getProperty(business, fileDescriptorPropertyName);
		// A value of another type is treated as no file.
		return (value instanceof FileDescriptor) ? (FileDescriptor) value : null;
	}

	/**
	 * @return le contenu du fichier : celui envoyé par l'utilisateur, sinon celui que relit le service de persistance
	 *         des fichiers par défaut de la session
	 */
	protected byte[] read(FileDescriptor fileDescriptor) throws Exception {
		return readContent(fileDescriptor, getApplicationSession());
	}

	/**
	 * @return le contenu d'un fichier : celui envoyé par l'utilisateur, sinon celui que relit le service de
	 *         persistance des fichiers par défaut de la session
	 */
	public static byte[] readContent(FileDescriptor fileDescriptor, ApplicationSession session) throws Exception {
		FileItem fileItem = fileDescriptor.getFileItem();
		if (fileItem != null) {
			// Content just uploaded and not yet saved takes priority over the stored path.
			return fileItem.get();
		}
		if (fileDescriptor.getFilePath() == null) {
			throw new IllegalStateException("fichier sans chemin");
		}
		PersistenceService service = session == null ? null : session.getDefaultFilePersistenceService();
		if (service == null) {
			throw new IllegalStateException("pas de service de persistance des fichiers");
		}
		// relu dans une copie : le fichier de l'objet métier ne porte pas un contenu à enregistrer de nouveau
		FileDescriptor copy = new FileDescriptor(fileDescriptor.getFileName());
		copy.setFilePath(fileDescriptor.getFilePath());
		// The loaded descriptor is expected to carry a file item; its content is read in one
		// array.
		FileDescriptor loaded = (FileDescriptor) service.load(FileDescriptor.class, copy);
		return loaded.getFileItem().get();
	}

	/**
	 * Envoie le fichier au navigateur : en ligne, ou en pièce jointe si son format impose le téléchargement.
	 */
	protected void send(String fileName, byte[] content) throws IOException {
		HttpServletResponse response = Context.getCurrentContext().getHttpServletResponse();
		Format format = getFormat(fileName);
		String disposition = format.isForceDownload() ? "attachment" : "inline";
		String baseName = FileHelper.getFileName(fileName);
		// ASCII fallback name: characters outside printable ASCII, double quotes and backslashes
		// become "_" so the quoted parameter stays valid; "été.pdf" gives "_t_.pdf".
		String asciiName = baseName.replaceAll("[^\\x20-\\x7e]|[\"\\\\]", "_");
		// Clears headers and buffered output set earlier in the request; a response already
		// committed makes the servlet container throw here.
		response.reset();
		String contentType = format.getMimeContentType();
		// un texte est lu en UTF-8 (le navigateur prendrait sinon son encodage par défaut)
		response.setContentType(contentType.startsWith("text/") ? contentType + ";charset=UTF-8" : contentType);
		response.setContentLength(content.length);
		response.setHeader("Content-Disposition", disposition + "; filename=\"" + asciiName + "\"; filename*=UTF-8''"
				+ URLEncoder.encode(baseName, StandardCharsets.UTF_8.name()).replace("+", "%20"));
		response.setHeader("Cache-Control", "private, no-cache");
		// Closing the stream commits the response.
		try (OutputStream out = response.getOutputStream()) {
			out.write(content);
		}
		LOGGER.debug("Fichier {} envoyé ({}, {} octets)", fileName, disposition, content.length);
	}

	/**
	 * @return le format d'un fichier d'après l'extension de son nom (inconnu : téléchargé)
	 */
	public static Format getFormat(String fileName) {
		String extension = FileHelper.getExtension(fileName);
		// Locale.ROOT keeps "PDF" and "pdf" equal whatever the default locale's case rules; a name
		// without extension passes null.
		return ExtensionsHelper.getFormatForExtension(extension == null ? null : extension.toLowerCase(Locale.ROOT));
	}

	private void warn(String text) {
		ApplicationSession session = getApplicationSession();
		// Without a session or messenger the warning is dropped silently.
		if (session != null && session.getMessenger() != null) {
			session.getMessenger().addMessage(new InternalMessage(text, MessageSeverity.WARN));
		}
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

package fr.quanenix.agriculture.o2.io.dav;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.io.FileServiceException;
import fr.quanenix.agriculture.o2.io.dav.acl.SlideUser;
import fr.quanenix.agriculture.o2.io.dav.acl.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         Repr?sentation d'un gestionnaire de fichiers sur un r?pertoire webDAV
 */

public class DAVFileService implements FileService, Serializable {

	/**
	 * *************************************************************************
	 * Constantes de classe
	 * *************************************************************************
	 */

	private static final Logger LOGGER = LoggerFactory
			.getLogger(DAVFileService.class);

	/**
	 * *************************************************************************
	 * Variables d'instances
	 * *************************************************************************
	 */

	// Adresse du DAVSERS qui reprensente la racine des repertoires.
	private String urlDefinition;

	// Propri?t? d'identification sur le DAVSERS
	private String userName;

	/**
	 * Serialized with the object, unlike the transient davConnection. After deserialization the
	 * connection is null until connect() or startTransaction() rebuilds it from these fields.
	 */
	private String userPassword;

	// Connexion au DAVSERS
	private transient DAVConnection davConnection;

	/**
	 * *************************************************************************
	 * Constructor
	 * *************************************************************************
	 */

	/**
	 * Constructeur
	 */

	public DAVFileService() {
		// Leaves the URL and credentials null. They must be set before connect(), or
		// createDavConnection fails with NullPointerException on the URL.
		this(null, null, null);
	}

	/**
	 * Constructeur
	 * 
	 * @param anUrl
	 * @param theUserName
	 * @param thePassword
	 * @throws FileServiceException
	 */

	public DAVFileService(String anUrl, String theUserName, String thePassword)
			throws FileServiceException {
		this.urlDefinition = anUrl;
		this.userName = theUserName;
		this.userPassword = thePassword;
	}

	/**
	 * Initilisation des connexions
	 */

	public void createDavConnection() {

		try {
			User theUser = new SlideUser();
			theUser.setName(getUserName());
			theUser.setPassword(getUserPassword());

			HttpURL httpURL;
			// A null urlDefinition fails here with NullPointerException, outside the IOException
			// handler.
			if (urlDefinition.toLowerCase().startsWith("https")) {
				httpURL = new HttpsURL(getUrlDefinition());
			} else {
				httpURL = new HttpURL(getUrlDefinition());
			}

			// The field is assigned before connect(). If connect fails it still holds the
			// unconnected instance, and connect() will not replace it until disconnect() clears
			// it.
			davConnection = new DAVConnection();
			davConnection.setUrl(httpURL);
			davConnection.setUser(theUser);
			davConnection.connect();
		} catch (IOException e) {
			// The message names the URL and the user, not the password.
			final String error = "Connexion au serveur webDav a \u00e9chou\u00e9 URL ="
					+ urlDefinition + " userName =" + userName;
			LOGGER.error(error, e);
			throw new FileServiceException(error, e);
		}
	}

	/**
	 * Obtenir la connexion sur le DAVSERV
	 * 
	 * @return la connexion affect?e au service
	 */

	public DAVConnection getDavConnection() throws FileServiceException {

		// May be null before connect() or after disconnect(). Resources then reject it with
		// IllegalArgumentException in setConnection.
		return this.davConnection;
	}

	/**
	 * Affecter la connexion au service
	 * 
	 * @param theDavConnection
	 */

	public void setDavConnection(DAVConnection theDavConnection) {
		this.davConnection = theDavConnection;
	}

	/**
	 * *************************************************************************
	 * Impl?mentation de l'interface FileService
	 * *************************************************************************
	 */

	/**
	 * Lecture d'un fichier sur le DAVSERV
	 * 
	 * @param filePath
	 *            ? partir du repertoire definit dans le DAVFileService
	 * @return le flux de donnees lu
	 * @see FileService#readFile(String)
	 */

	@Override
	public InputStream readFile(String filePath) throws FileServiceException {

		// Controle que filePath possede une extension
		if (filePath.indexOf(".") == -1) {
			// The test looks for a dot anywhere in the path, so "v1.0/data" passes while
			// "docs/readme" is refused.
			throw new FileServiceException(
					"Le fichier \u00e0 importer doit avoir une extension ");
		}

		try {
			FileResource file = new FileResource();
			file.setConnection(getDavConnection());
			file.setRelativePath(filePath);

			InputStream inputStream = file.get();

			LOGGER.debug("Import du fichier du serveur WebDav" + filePath);

			return inputStream;

		} catch (DAVOperationException e) {
			String error = "erreur de traitement lors de l'import du fichier du serveur WebDav";
			LOGGER.error(error, e);
			throw new FileServiceException(error, e);
		}
	}

	/**
	 * Ecriture des donnees lues dans un fichier ? basculer sur le DAVSERV
	 * 
	 * @param fileContent
	 * @param filePath
	 *            ? partir du repertoire definit dans le DAVFileService
	 * @return vrai si l'ecriture a reussi
	 * @throws FileServiceException
	 */
	@Override
	public boolean writeFile(byte fileContent[], String filePath)
			throws FileServiceException {
		boolean write = false;

		LOGGER.info("tentative d'\u00e9criture sur le serveur WebDav du fichier : "
				+ filePath);

		// Parent folders are created first: "a/b/c.txt" makes "a/b", while "c.txt" makes none. The
		// boolean from makeDirectory is not checked, so the PUT is tried regardless.
		try {
			// CREATION DU REPERTOIRE
			// Rerchercher le debut dernier mot dans la chaine
			int lastindex = filePath.lastIndexOf("/");

			// Si il y a des r?pertoires a creer dans le path
			if (lastindex != -1) {
				// Extraire le repertoire du filePath
				final String directoryPath = filePath.substring(0, lastindex);
				// Creer le repertoire
				makeDirectory(directoryPath);
			}

			// CREATION DU FICHIER
			LOGGER.debug("Adresse d'\u00e9criture : " + filePath);
			// A null content array fails here with NullPointerException, which the
			// DAVOperationException handler does not catch.
			LOGGER.debug("Nombre de byte : " + fileContent.length);

			FileResource file = new FileResource();
			file.setConnection(getDavConnection());
			file.setRelativePath(filePath);
			write = file.put(fileContent);

		} catch (DAVOperationException e) {
			String error = "erreur de traitement lors de l'\u00e9criture du fichier dans le r\u00e9pertoire : "
					+ filePath;
			LOGGER.error(error, e);
			throw new FileServiceException(error, e);
		}
		return write;
	}

	/**
	 * Copie un fichier du DAVFileService vers un autre chemin, en creant les repertoires d'arrivee
	 * 
	 * @param filePath
	 *            le fichier a copier, a partir du repertoire definit dans le DAVFileService
	 * @param newFilePath
	 *            le chemin de la copie, a partir du meme repertoire
	 * @return vrai si la copie a reussi
	 * @throws FileServiceException
	 */
	@Override
	public boolean copyFile(String filePath, String newFilePath) throws FileServiceException {
		return transferFile(filePath, newFilePath, false);
	}

	/**
	 * Deplace un fichier du DAVFileService vers un autre chemin, en creant les repertoires d'arrivee
	 * 
	 * @param filePath
	 *            le fichier a deplacer, a partir du repertoire definit dans le DAVFileService
	 * @param newFilePath
	 *            son nouveau chemin, a partir du meme repertoire
	 * @return vrai si le deplacement a reussi
	 * @throws FileServiceException
	 */
	@Override
	public boolean moveFile(String filePath, String newFilePath) throws FileServiceException {
		return transferFile(filePath, newFilePath, true);
	}

	/**
	 * Only the destination's parent folder is created. The source is not checked beforehand, so a
	 * missing source surfaces through the move/copy result or exception.
	 */
	private boolean transferFile(String filePath, String newFilePath, boolean move) throws FileServiceException {
		try {
			int lastindex = newFilePath.lastIndexOf("/");
			if (lastindex != -1) {
				makeDirectory(newFilePath.substring(0, lastindex));
			}
			FileResource file = new FileResource();
			file.setConnection(getDavConnection());
			file.setRelativePath(filePath);
			boolean done = move ? file.move(newFilePath) : file.copy(newFilePath);
			LOGGER.debug((move ? "D\u00e9placement" : "Copie") + " du fichier " + filePath + " vers " + newFilePath
					+ (done ? "" : " impossible"));
			return done;
		} catch (DAVOperationException e) {
			String error = "erreur de traitement lors " + (move ? "du d\u00e9placement" : "de la copie")
					+ " du fichier " + filePath + " vers " + newFilePath;
			LOGGER.error(error, e);
			throw new FileServiceException(error, e);
		}
	}

	/**
	 * Returns the result of make(). Failures are wrapped in FileServiceException, with the same
	 * message text as writeFile.
	 */
	public boolean makeDirectory(String directoryPath) {

		boolean write = false;

		CollectionResource collectionRessource = new CollectionResource();

		try {
			collectionRessource.setRelativePath(directoryPath);

			collectionRessource.setConnection(getDavConnection());
			write = collectionRessource.make();

		} catch (DAVOperationException e) {
			String error = "erreur de traitement lors de l'\u00e9criture du fichier dans le r\u00e9pertoire : "
					+ directoryPath;
			LOGGER.error(error, e);
			throw new FileServiceException(error, e);
		}
		return write;
	}

	/**
	 * Retoune la liste des fichiers d'un r?pertoire du DAVFileService
	 * 
	 * @param repositoryPath
	 * @throws FileServiceException
	 */
	@Override
	public List getListFile(String repositoryPath) throws FileServiceException {
		LOGGER.debug("Lecture des fichiers contenus sur serveur WebDav \u00e0 l'adresse : "
				+ repositoryPath);
		List resourcesList = new ArrayList();
		Resource[] resources = null;

		CollectionResource collectionResource = new CollectionResource();
		// Set outside the try, so a path starting with "/" throws IllegalArgumentException
		// straight to the caller.
		collectionResource.setRelativePath(repositoryPath);

		try {
			collectionResource.setConnection(getDavConnection());
			resources = collectionResource.list();

			if (resources != null) {
				for (int i = 0; i < resources.length; i++) {
					resourcesList.add(resources[i].getRelativePath());
				}
			}
		} catch (DAVOperationException e) {
			// The error is swallowed: a missing or unreadable folder yields the same empty list as
			// an empty folder.
			LOGGER.info("Ressources non trouv\u00e9es \u00e0 l'adresse :" + repositoryPath);
		}

		return resourcesList;
	}

	/**
	 * Supprimer un fichier par son adresse dans le DAVFileService
	 * 
	 * @param filePath
	 * @throws FileServiceException
	 */
	@Override
	public boolean deleteFile(String filePath) throws FileServiceException {

		boolean success = false;
		FileResource file = new FileResource();
		// Connection and path are set outside the try, so their exceptions reach the caller
		// unwrapped.
		file.setConnection(getDavConnection());
		file.setRelativePath(filePath);

		try {
			success = file.delete();
		} catch (DAVOperationException e) {
			String error = "erreur de traitement lors de la suppresion du fichier : "
					+ filePath;
			LOGGER.error(error, e);
			throw new FileServiceException(error, e);
		}

		return success;
	}

	/**
	 * *************************************************************************
	 * Define ans access Methods
	 * *************************************************************************
	 */

	public String getUrlDefinition() {
		return urlDefinition;
	}

	/**
	 * Set the urlDefinition property
	 * 
	 * @param anUrlDefinition
	 *            The urlDefinition to set.
	 * 
	 */
	public void setUrlDefinition(String anUrlDefinition) {
		this.urlDefinition = anUrlDefinition;
	}

	/**
	 * Get the userName property
	 * 
	 * @return Returns the userName.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Set the userName property
	 * 
	 * @param theUserName
	 *            The userName to set.
	 * 
	 */
	public void setUserName(String theUserName) {
		this.userName = theUserName;
	}

	/**
	 * Get the userPassword property
	 * 
	 * @return Returns the userPassword.
	 */
	public String getUserPassword() {
		return userPassword;
	}

	/**
	 * Set the userPassword property
	 * 
	 * @param theUserPassword
	 *            The userPassword to set.
	 * 
	 */
	public void setUserPassword(String theUserPassword) {
		this.userPassword = theUserPassword;
	}

	@Override
	public boolean deleteDir(String dir) throws FileServiceException {
		boolean success = false;
		CollectionResource collectionResource = new CollectionResource();
		collectionResource.setConnection(getDavConnection());
		collectionResource.setRelativePath(dir);

		try {
			success = collectionResource.delete();
		} catch (DAVOperationException e) {
			String error = "Erreur de traitement lors de la suppresion du fichier : "
					+ dir;
			LOGGER.error(error, e);
			throw new FileServiceException(error, e);
		}

		return success;
	}

	@Override
	public void connect() {
		// Builds a connection only when none is held. disconnect() merely drops the reference, so
		// the next connect() or startTransaction() opens a fresh one.
		if (davConnection == null) {
			createDavConnection();
		}

	}

	@Override
	public void disconnect() {
		davConnection = null;
	}

	@Override
	public void startTransaction() throws IOException {

		if (davConnection == null) {
			createDavConnection();
		}

		davConnection.startTransaction();
	}

	@Override
	public void abortTransaction() throws IOException {
		// Needs a connection from connect() or startTransaction(); otherwise this throws
		// NullPointerException.
		davConnection.abortTransaction();

	}

	@Override
	public void commitTransaction() throws IOException {
		// Same precondition as abortTransaction: a connection must already be held.
		davConnection.commitTransaction();

	}

	@Override
	public boolean isFileExist(final String filePath)
			throws FileServiceException {
		boolean success = false;
		FileResource file = new FileResource();
		file.setConnection(getDavConnection());
		file.setRelativePath(filePath);

		// exists() reports failures as RuntimeException, not FileServiceException.
		success = file.exists();

		return success;
	}

	@Override
	public boolean isDirExist(final String dir) throws FileServiceException {
		boolean success = false;
		CollectionResource collectionResource = new CollectionResource();
		collectionResource.setConnection(getDavConnection());
		collectionResource.setRelativePath(dir);

		success = collectionResource.exists();

		return success;
	}

	@Override
	public Map getInfos() throws FileServiceException {
		// Holds only the URL and the user name, under keys "URL" and "UserName"; the password is
		// not included.
		HashMap infos = new HashMap();
		infos.put("URL", getUrlDefinition());
		infos.put("UserName", getUserName());

		return infos;
	}

	/**
	 * Obtenir une instance de FileResource permettant de lire des
	 * propri?t?s...
	 * 
	 * @param filePath
	 * @throws FileServiceException
	 */
	private FileResource getFileResource(String filePath)
			throws FileServiceException {
		// The same dot-anywhere test as readFile, applied to every metadata getter.
		if (filePath.indexOf(".") == -1) {
			throw new FileServiceException("Le fichier doit avoir une extension ");
		}

		try {
			FileResource file = new FileResource();
			file.setConnection(getDavConnection());
			file.setRelativePath(filePath);

			return file;

		} catch (DAVOperationException e) {
			String error = "erreur lors de la r\u00e9cup\u00e9ration du fichier " + filePath;
			LOGGER.error(error, e);
			throw new FileServiceException(error, e);
		}
	}

	@Override
	public Long getFileLastModified(String filePath)
			throws FileServiceException {

		try {
			FileResource file = getFileResource(filePath);

			// getLastmodified throws when the property is missing, so this never returns null,
			// unlike the other metadata getters.
			return file.getLastmodified();
		} catch (DAVOperationException e) {
			String error = "Erreur lors de r\u00e9cuperation de la propri\u00e9t\u00e9 lastmodified  du fichier  "
					+ filePath;
			LOGGER.error(error, e);
			throw new FileServiceException(error, e);
		}

	}

	@Override
	public Long getFileContentLength(String filePath)
			throws FileServiceException {

		try {
			FileResource file = getFileResource(filePath);

			// Null when the server sends no getcontentlength. A non-numeric value throws
			// NumberFormatException, which is not wrapped.
			return file.getSize();

		} catch (DAVOperationException e) {
			String error = "erreur lors de la r\u00e9cup\u00e9ration de la propri\u00e9t\u00e9 ContentLength du fichier "
					+ filePath;
			LOGGER.error(error, e);
			throw new FileServiceException(error, e);
		}

	}

	@Override
	public Long getFileCreationDate(String filePath)
			throws FileServiceException {

		try {
			FileResource file = getFileResource(filePath);

			return file.getCreationDate();

		} catch (DAVOperationException e) {
			String error = "Erreur lors de r\u00e9cuperation de la propri\u00e9t\u00e9 creationdate  du fichier  "
					+ filePath;
			LOGGER.error(error, e);
			throw new FileServiceException(error, e);
		}

	}

	@Override
	public String getFileContentType(String filePath)
			throws FileServiceException {

		try {
			FileResource file = getFileResource(filePath);

			// Reads the property directly rather than through getContentType; both give the same
			// value.
			ResourceProperty resourceProperty = file.getProperty("getcontenttype");

			if (resourceProperty == null) {
				return null;
			} else {
				return new String(resourceProperty.getValue());
			}

		} catch (DAVOperationException e) {
			String error = "erreur lors de la r\u00e9cup\u00e9ration de la propri\u00e9t\u00e9 contenttype du fichier "
					+ filePath;
			LOGGER.error(error, e);
			throw new FileServiceException(error, e);
		}

	}

}

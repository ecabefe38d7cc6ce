package fr.quanenix.agriculture.o2.io.dav;

import fr.quanenix.agriculture.o2.io.FileServiceException;
import fr.quanenix.agriculture.o2.io.dav.acl.User;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.Ace;
import org.apache.webdav.lib.Privilege;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.properties.AclProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for WebDAV resources: a relative path resolved against the root path of a connected
 * DAVConnection. Both setConnection and setRelativePath must be called before any server call.
 * Each property read issues its own PROPFIND.
 */
public abstract class AbstractResource implements Resource {
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractResource.class);

	/**
	 * Seprateur de chemin des urls.
	 */
	protected static final String URL_PATH_SEPARATOR = "/";

	// chemin absolu du repertoire "root" de la connection (DAVConnection)
	protected String absoluteRootPath;

	// connection DAV
	private DAVConnection connection;

	// chemin relatif
	private String relativePath;



	/**
	 * Patterns are tried in array order and the first successful parse wins, so a looser pattern
	 * placed earlier would shadow later ones. SimpleDateFormat is not thread-safe, so every parse
	 * locks the shared instance.
	 */
	public static final SimpleDateFormat[] formats = { new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US),
			new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US),
			new SimpleDateFormat("EEEEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US),
			new SimpleDateFormat("EEE MMMM d HH:mm:ss yyyy", Locale.US),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US) };


	@Override
	public String getPath() {
		return getAbsoluteResourcePath();
	}

	/**
	 * Unlike getSize and getCreationDate, a missing getlastmodified property is an error here
	 * rather than null.
	 */
	public Long getLastmodified() {

		ResourceProperty resourceProperty = this.getProperty("getlastmodified");

		Date date = null;
		if (resourceProperty != null) {
			int i = 0;

			while ((date == null) && (i < formats.length)) {
				try {
					synchronized (formats[i]) {
						date = formats[i].parse(resourceProperty.getValue());
					}
				} catch (ParseException e) {
					// erreur seulement si aucun format ne convient
					if (i == formats.length - 1) {
						String error = "Erreur lors de la transformation en datetime de la propriété lastmodified "
								+ " du fichier  " + this.getAbsoluteResourcePath();

						// Thrown from inside the loop, so the "Impossible de récuperer" branch
						// below is reached only when the property is absent.
						throw new DAVOperationException(error);
					}
				}
				i++;
			}

		}

		if (date == null) {
			String error = "Impossible de récuperer la propriété lastmodified " + " du fichier  "
					+ this.getAbsoluteResourcePath();

			throw new DAVOperationException(error);
		}

		return date.getTime();
	}

	public Long getSize() {
		ResourceProperty resourceProperty = getProperty("getcontentlength");
		if (resourceProperty != null) {
			// The value must be a decimal integer; anything else raises NumberFormatException
			// instead of returning null.
			return new Long(resourceProperty.getValue());
		}
		return null;
	}

	public String getContentType() throws FileServiceException {
		ResourceProperty resourceProperty = getProperty("getcontenttype");
		if (resourceProperty != null) {
			return new String(resourceProperty.getValue());
		}
		return null;
	}

	/**
	 * Returns null when the property is absent, but throws FileServiceException when it is present
	 * and matches none of the formats.
	 */
	public Long getCreationDate() throws FileServiceException {
		ResourceProperty resourceProperty = getProperty("creationdate");
		Date date = null;
		if (resourceProperty != null) {
			for (int i = 0; ((date == null) && (i < formats.length)); i++) {
				try {
					synchronized (formats[i]) {
						date = formats[i].parse(resourceProperty.getValue());
					}
				} catch (ParseException e) {
					// essai du format suivant
				}
			}
			if (date == null) {
				String error = "Erreur lors de la transformation en datetime de la propriété creationdate "
						+ " du fichier  " + this.getAbsoluteResourcePath();

				throw new FileServiceException(error);
			}
			return date.getTime();
		}
		return null;
	}

	@Override
	public void setPath(String path) {

	}

	@Override
	public void setName(String name) {

	}

	@Override
	public String getName() {
		return this.getRelativePath();
	}

	/**
	 *
	 * @param connection
	 *            connection DAV
	 */
	@Override
	public final void setConnection(DAVConnection connection) {
		// The connection must already be connected, because its URL supplies the root path. If
		// that URL cannot be read, the resource keeps no connection.
		if (connection == null) {
			throw new IllegalArgumentException("le parametre DAVConnection == null");
		}

		if (!connection.isConnected()) {
			throw new IllegalStateException(
					"DAVConnection : non connecte, il faut appeler prealablement la methode DAVConnection.connect()");
		}

		try {
			// Path plus query of the connection URL, e.g. "/dav/root"; scheme and host are not
			// part of it.
			setAbsoluteRootPath(connection.getUrl().getPathQuery());
			LOGGER.debug("Compute absolute ROOT path :" + absoluteRootPath);
		} catch (URIException e) {
			throw new IllegalStateException("DAVConnection : URL non valide");
		}

		this.connection = connection;
	}

	/**
	 * Methode retournant le chemin absolu d'une resource.
	 *
	 * @return chemin absolu d'une resource
	 *
	 * @see {@link #getAbsoluteRootPath()}
	 * @see {@link #getRelativePath()}
	 */
	protected String getAbsoluteResourcePath() {
		// Root "/dav" and relative "docs/a.txt" give "/dav/docs/a.txt". Root "/dav/" gives the
		// same result with no doubled separator.
		String rootPath = getAbsoluteRootPath();
		StringBuffer resource = new StringBuffer(rootPath);

		// un separateur a rajouter ?
		if (!rootPath.endsWith(URL_PATH_SEPARATOR)) {
			resource.append(URL_PATH_SEPARATOR);
		}

		resource.append(getRelativePath());

		return resource.toString();
	}

	/**
	 * Supprime une resource.
	 *
	 * @return true si la resource a bien ete supprime, false autrement
	 *
	 * @throws DAVOperationException
	 *             si impossible d'executer l'operation webDAV "delete"
	 */
	@Override
	public boolean delete() throws DAVOperationException {
		try {
			String absoluteResourcePath = getAbsoluteResourcePath();
			boolean success = connection.getWebdavResource().deleteMethod(absoluteResourcePath);
			if (success) {
				LOGGER.debug("Delete resource : " + absoluteResourcePath);
			} else {
				LOGGER.debug("Can't delete resource : " + absoluteResourcePath);
			}

			return success;
		} catch (IOException e) {
			throw new DAVOperationException("Impossible d'executer l'operation webDAV \"delete\" sur " + relativePath, e);
		}
	}

	/**
	 * Definit le chemin relatif de la resource.
	 *
	 * @param relativePath
	 *            chemin relatif de la resource
	 *
	 * @throws IllegalArgumentException
	 *             si le chemin relatif commence par / ("/mon/chemin/relatif")
	 * @throws AssertionError
	 *             si le chemin relatif est egal a null
	 */
	@Override
	public final void setRelativePath(String relativePath) {
		// Assertions run only with -ea. Without it, a null path fails with NullPointerException on
		// the next line.
		assert (relativePath != null) : "relativePath est égal à null !";

		// Rejected because getAbsoluteResourcePath inserts the separator itself, so a leading one
		// would produce "//".
		if (relativePath.startsWith(URL_PATH_SEPARATOR)) {
			throw new IllegalArgumentException("Un path relatif ne commence pas par / !");
		}

		this.relativePath = relativePath;
	}

	/**
	 * Ajoute une propriete a la resource.
	 *
	 * @param property
	 *            propriete a ajouter a la resource
	 *
	 * @return true si la propriete a bien ete ajoute, false autrement
	 *
	 * @see ResourceProperty
	 */
	@Override
	public final boolean addProperty(ResourceProperty property) {
		// The property is bound to this resource before set() is called.
		property.setResource(this);
		return property.set();
	}

	/**
	 * Renvoie l'integralite des proprietes de la resource connect.
	 *
	 * @return l'ensemble des proprietes de la resource courante
	 *
	 * @see ResourceProperty
	 * @see Property
	 * @see ResponseEntity#getProperties()
	 * @see WebdavResource#propfindMethod(String, int)
	 */
	@Override
	public final ResourceProperty[] getProperties() {
		// l'ensemble des proprietes de la resource
		List<ResourceProperty> resourceProperties = new ArrayList<ResourceProperty>();

		// chemin absolu vers la resource
		String absoluteResourcePath = getAbsoluteResourcePath();

		// iterator sur les proprietes retournees
		Enumeration<?> returnedProperties;
		// Depth 0 limits the PROPFIND to the resource itself, and only the first response entity
		// is read.
		try {
			// PROPFIND sur la resource
			final ResponseEntity responseEntity = (ResponseEntity) connection.getWebdavResource()
					.propfindMethod(absoluteResourcePath, 0).nextElement();

			// recuperation de l'iterator sur les proprietes
			returnedProperties = responseEntity.getProperties();
		} catch (IOException e) {
			throw new DAVOperationException("Impossible d'executer l'operation webDAV \"getProperties\" sur "
					+ relativePath, e);
		}

		// An empty property set is only logged. Callers then get an empty array, and getProperty
		// returns null.
		if (!returnedProperties.hasMoreElements()) {
			LOGGER.debug("No properties for " + absoluteResourcePath);
		}

		// parcours de l'ensemble des proprietes
		while (returnedProperties.hasMoreElements()) {
			// propriete courante
			Property element = (Property) returnedProperties.nextElement();
			// creation d'une nouvelle ResourceProperty
			ResourceProperty currentProperty = new ResourceProperty();
			currentProperty.setName(element.getLocalName());
			currentProperty.setValue(element.getPropertyAsString());
			currentProperty.setNamespace(element.getNamespaceURI());

			// ajout de la propriete courante a l'ensemble des proprietes
			resourceProperties.add(currentProperty);
			if (returnedProperties != null) {
				LOGGER.debug("get properties : " + absoluteResourcePath + " ," + currentProperty);
			}
		}

		return resourceProperties.toArray(new ResourceProperty[0]);
	}

	/**
	 * @return la connection DAV definie sur la resource
	 *
	 * @see DAVConnection
	 */
	@Override
	public final DAVConnection getConnection() {
		if (connection == null) {
			throw new IllegalStateException(
					"DAVConnection est null : invoquer setConnection(DAVConnection) pour definir la connexion DAV");
		}

		return connection;
	}

	/**
	 * @return le chemin relatif de la resource
	 */
	@Override
	public final String getRelativePath() {
		assert (relativePath != null) : "relativePath est égal à null !";

		return relativePath;
	}

	/**
	 * Ajoute une permission a un utilisateur sur la resource courante.
	 *
	 * @param privilege
	 *            privilege a ajouter
	 * @param user
	 *            utilisateur
	 * @param inheritable
	 *            si la permission donnee a l'utilisateur est herite par les resources enfantes
	 *
	 * @return true si la permission a bien ete ajoute a la resource, false autrement
	 *
	 * @throws DAVOperationException
	 *             si impossible d'executer l'operation webDAV "addPermission"
	 * @throws IllegalArgumentException
	 *             si le privilege ou l'utilisateur est null
	 */
	@Override
	public boolean addPermission(Privilege privilege, User user, boolean inheritable) throws DAVOperationException {
		if (privilege == null || user == null) {
			throw new IllegalArgumentException("Un des arguments passes en parametres (privilege/user) est null");
		}

		String absoluteResourcePath = getAbsoluteResourcePath();

		// creation de l'ace
		Ace ace = new Ace(user.getName());
		ace.addPrivilege(privilege);
		// une ACE posee sur un dossier vaut pour son contenu (Slide) : Ace.setInherited marquerait une ACE recue
		// d'un parent, que la methode ACL n'envoie pas

		try {
			// la methode ACL remplace la liste complete : reprise des ACE propres existantes
			List<Ace> aces = new ArrayList<Ace>();
			AclProperty aclProperty = getConnection().getWebdavResource().aclfindMethod(absoluteResourcePath);
			if (aclProperty != null && aclProperty.getAces() != null) {
				for (Ace existing : aclProperty.getAces()) {
					// Only the resource's own, modifiable entries are resent; inherited and
					// protected ones are left out of the request.
					if (!existing.isInherited() && !existing.isProtected()) {
						aces.add(existing);
					}
				}
			}
			// Appended after the kept entries with no check for an existing entry of the same
			// user, so repeated calls send the grant again.
			aces.add(ace);
			boolean success = getConnection().getWebdavResource().aclMethod(absoluteResourcePath,
					aces.toArray(new Ace[0]));
			if (success) {
				LOGGER.debug("Permission added to " + absoluteResourcePath + " " + user.getName() + " "
						+ privilege.getName());
			} else {
				LOGGER.debug("Can not add permission to " + absoluteResourcePath + " " + user.getName() + " "
						+ privilege.getName());
			}

			return success;
		} catch (IOException e) {
			throw new DAVOperationException("Impossible d'executer l'operation webDAV \"addPermission\" sur "
					+ relativePath, e);
		}
	}

	/**
	 * Determine l'URL absolue de la resource.
	 *
	 * @return l'URL absolue de la resource
	 *
	 * @throws URIException
	 *             ...
	 *
	 */
	protected String getAsboluteURL() throws URIException {
		// Built from the full URL string, scheme and host included, unlike
		// getAbsoluteResourcePath, which starts from the path only.
		String path = getConnection().getUrl().toString();
		StringBuffer url = new StringBuffer(path);

		if (!path.endsWith(URL_PATH_SEPARATOR)) {
			url.append(URL_PATH_SEPARATOR);
		}

		url.append(getRelativePath());

		return url.toString();
	}

	/**
	 * Determine si la resource courante existe.
	 *
	 * @return true si la resource existe, false autrement
	 */
	@Override
	public boolean exists() {
		boolean result = false;

		String absoluteResourcePath = getAbsoluteResourcePath();

		try {
			// When the connection URL already ends with the relative path, the connection points
			// at the resource and is asked directly. Otherwise a separate connection, with the
			// same user, is opened on the resource URL.
			if (getConnection().getUrl().getPath().endsWith(getRelativePath())) {
				LOGGER.debug("DAVConnection URL ends with relative path !");
				result = getConnection().getWebdavResource().exists();
			} else {
				LOGGER.debug("Created new DAVConnection to test if " + absoluteResourcePath + " exists.");
				DAVConnection davConnection = new DAVConnection();

				davConnection.setUser(getConnection().getUser());
				davConnection.setUrl(buildUrl(this.getAsboluteURL()));
				davConnection.connect();

				result = davConnection.getWebdavResource().exists();
			}
		} catch (URIException e) {
			// A 404 while connecting means the resource is absent and yields false. Any other URI
			// error propagates as RuntimeException.
			if (e.getReasonCode() != 404) {
				throw new RuntimeException("Impossible de vérifier l'existence de la resource " + getRelativePath(), e);
			}
			result = false;
		} catch (IOException e) {
			throw new RuntimeException("Impossible de vérifier l'existence de la resource " + getRelativePath(), e);
		}

		if (result) {
			LOGGER.debug(absoluteResourcePath + " exists !");
		} else {
			LOGGER.debug(absoluteResourcePath + " does not exist !");
		}

		return result;
	}

	/**
	 * Construit une HttpURL (HttpURL ou HttpsURL) a partir d'une url sous forme de chaine de caracteres.
	 *
	 * @param url
	 *            url sous forme de chaine de caracteres
	 *
	 * @return l'URL construite
	 *
	 * @throws URIException
	 *             ...
	 *
	 */
	private HttpURL buildUrl(String url) throws URIException {
		HttpURL builtUrl = null;

		// Case-insensitive prefix test, so "HTTPS" also gives an HttpsURL.
		if (url.toLowerCase().startsWith("https")) {
			builtUrl = new HttpsURL(url);
		} else {
			builtUrl = new HttpURL(url);
		}

		return builtUrl;
	}

	/**
	 * @return the absoluteRootPath
	 */
	public String getAbsoluteRootPath() {
		return absoluteRootPath;
	}

	/**
	 * @param absoluteRootPath
	 *            the absoluteRootPath to set
	 */
	public void setAbsoluteRootPath(String absoluteRootPath) {
		this.absoluteRootPath = absoluteRootPath;
	}

	/**
	 * Renvoie une nouvelle connection DAV sur la resource si celle-ci existe, et genere en RuntimeException autrement.
	 *
	 * @return une nouvelle connection DAV sur la resource
	 *
	 * @throws RuntimeException
	 *             si la connection sur la resource n'a pu etre etablie
	 *
	 * @see DAVConnection
	 */
	protected DAVConnection getConnectionOnResource() {
		// The returned connection is separate from the resource's own and is handed to the caller.
		DAVConnection connection = new DAVConnection();
		connection.setUser(getConnection().getUser());

		String url = getConnection().getUrl().toString();
		StringBuffer urlBuffer = new StringBuffer(url);
		if (!url.endsWith(URL_PATH_SEPARATOR)) {
			urlBuffer.append(URL_PATH_SEPARATOR);
		}

		urlBuffer.append(getRelativePath());

		try {
			connection.setUrl(buildUrl(urlBuffer.toString()));
			connection.connect();
			LOGGER.debug("New connection on resource " + urlBuffer.toString());

		} catch (URIException e) {
			// A 404 gets its own message, so a missing resource can be told apart from other
			// failures.
			if (e.getReasonCode() == 404) {
				throw new RuntimeException("La resource n'existe pas !", e);
			}
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		return connection;
	}

	@Override
	public ResourceProperty getProperty(String name) {
		// Issues a full PROPFIND on every call. Matching uses the local name only, ignoring the
		// namespace, and the first match wins.
		final ResourceProperty[] resourceProperties = this.getProperties();
		for (int i = 0; i < resourceProperties.length; i++) {
			ResourceProperty resourceProperty = resourceProperties[i];
			if (resourceProperty.getName().equals(name)) {
				return resourceProperty;
			}
		}
		return null;
	}
}

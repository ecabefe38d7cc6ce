package fr.quanenix.agriculture.o2.io.dav;

import fr.quanenix.agriculture.o2.io.dav.acl.User;

import java.io.IOException;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the URL, the user and the connected WebdavResource. connect must succeed before any
 * transaction method, because those dereference connectedResource directly.
 */
public final class DAVConnection {
	private static final Logger LOGGER = LoggerFactory.getLogger(DAVConnection.class);

	/**
	 * Timeout
	 */
	private static final int TRANSACTION_TIMEOUT = 5 * 60;

	/** URL vers le webdav. */
	private HttpURL url;

	private User user;

	/** Ressource après connexion. */
	private WebdavResource connectedResource;

	/**
	 * Definir l'url vers le webdav.
	 * 
	 * @param url
	 *            url vers le webdav
	 * 
	 */
	public void setUrl(final HttpURL url) {
		// This assert only runs with -ea. Without it a null url is accepted here, and connect
		// rejects it later.
		assert (url != null) : "url != null";
		this.url = url;
	}

	/**
	 * Definit l'utilisateur de la connection DAV.
	 * 
	 * @param user
	 *            utilisateur
	 * 
	 */
	public void setUser(final User user) {
		this.user = user;
	}

	/**
	 * Etablit la connection au webdav.
	 * 
	 * @throws IOException
	 *             si erreur IO lors de la connection au webdav
	 * 
	 */
	public void connect() throws IOException {
		// Both url and user must be set first; otherwise connect throws IllegalStateException, not
		// IOException.
		if ((url != null) && (user != null)) {
			// This writes the credentials into the HttpURL given to setUrl, so that object carries
			// them from now on.
			url.setUserinfo(user.getName(), user.getPassword());

			WebdavResource webdavResource = new WebdavResource(url);
			assert (webdavResource != null) : "webdavResource != null";

			// If the constructor above throws, connectedResource keeps its previous value.
			connectedResource = webdavResource;

			LOGGER.debug("Connected to :" + url);
		} else {
			throw new IllegalStateException("Les informations de connexion webDAV ne sont pas definies (user/url)");
		}
	}

	/**
	 * Demarre une transaction webdav.
	 * 
	 * @return si la transaction a demarre
	 * 
	 * @throws IOException
	 *             ...
	 * 
	 */
	public boolean startTransaction() throws IOException {
		// No owner is passed, and the timeout is 5 * 60 = 300.
		boolean started = connectedResource.startTransaction(null, TRANSACTION_TIMEOUT);
		if (started) {
			LOGGER.debug("Start transaction :" + url + " timeout " + TRANSACTION_TIMEOUT);
		} else {
			LOGGER.debug("Can't start transaction :" + url + " timeout " + TRANSACTION_TIMEOUT);
		}
		return started;
	}

	/**
	 * Annule une transaction.
	 * 
	 * @throws IOException
	 *             ...
	 * 
	 */
	public void abortTransaction() throws IOException {
		connectedResource.abortTransaction();

		LOGGER.debug("Abort transaction :" + url);
	}

	/**
	 * Valide une transaction.
	 * 
	 * @throws IOException
	 *             ...
	 * 
	 */
	public void commitTransaction() throws IOException {
		connectedResource.commitTransaction();
		LOGGER.debug("Commit transaction :" + url);
	}

	/**
	 * @return si une connexion a ete etablie
	 * 
	 */
	public boolean isConnected() {
		return (connectedResource != null);
	}

	/**
	 * @return la resource connectee
	 * 
	 */
	WebdavResource getWebdavResource() {
		return connectedResource;
	}

	/**
	 * @return l'url definit
	 * 
	 */
	public HttpURL getUrl() {
		return url;
	}

	/**
	 * @return l'utilisateur definit
	 * 
	 */
	public User getUser() {
		return user;
	}
}

package fr.quanenix.agriculture.o2.io.dav;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * Class FileResource
 * <p/>
 * Repr?sente un fichier sur un r?pertoire webDAV
 */

public class FileResource extends AbstractResource {

	/**
	 * *************************************************************************
	 * Constants
	 * *************************************************************************
	 */

	/**
	 * Logger d'execution
	 */

	private static final Logger LOGGER = LoggerFactory
			.getLogger(FileResource.class);

	/**
	 * *************************************************************************
	 * Methodes
	 * *************************************************************************
	 */

	/**
	 * Copie le contenu du fichier sp?cifi? sur le serveur WebDAV
	 * ? l'emplacement de la ressource.
	 * 
	 * @param file
	 *            le fichier dont le contenu doit etre copi? sur le serveur
	 *            WebDAV.
	 * @return true si la copie a r?ussi, false sinon.
	 * @throws fr.quanenix.agriculture.o2.io.dav.DAVOperationException
	 *             lev?e si la copie ?choue
	 */
	public final boolean put(final File file) throws DAVOperationException {
		// A false return means the server refused the PUT; only an IOException becomes a
		// DAVOperationException, so callers must check both.
		try {
			// The absolute path is computed once, so the logs and the PUT name the same location.
			final String absoluteResourcePath = getAbsoluteResourcePath();
			LOGGER.debug("Try to put " + absoluteResourcePath);
			boolean success = getConnection().getWebdavResource().putMethod(
					absoluteResourcePath, file);

			if (success) {
				LOGGER.debug("Creation " + absoluteResourcePath);
			} else {
				LOGGER.debug("Can not create " + absoluteResourcePath);
			}

			return success;
		} catch (IOException e) {
			// The message names the relative path, not the absolute one that was logged.
			throw new DAVOperationException(
					"Impossible d'executer l'operation webDAV \"put\" vers "
							+ getRelativePath(), e);
		}
	}

	/**
	 * Copie le tableau d'octet sur le serveur
	 * 
	 * @param fileContent
	 *            le contenu ? copier
	 * @return boolean success
	 * @throws fr.quanenix.agriculture.o2.io.dav.DAVOperationException
	 */

	public final boolean put(final byte[] fileContent)
			throws DAVOperationException {
		try {

			final String absoluteResourcePath = getAbsoluteResourcePath();
			LOGGER.debug("Try to put " + absoluteResourcePath);

			// Same flow as put(File), with the content sent from memory.
			boolean success = getConnection().getWebdavResource().putMethod(
					absoluteResourcePath, fileContent);

			if (success) {
				LOGGER.debug("Creation " + absoluteResourcePath);
			} else {
				LOGGER.debug("Can not create " + absoluteResourcePath);
			}

			return success;
		} catch (IOException e) {
			throw new DAVOperationException(
					"Impossible d'executer l'operation webDAV \"put\" vers "
							+ getRelativePath(), e);
		}
	}

	/**
	 * Obtient le contenu du fichier ? partir du serveur WebDAV.
	 * 
	 * @return le contenu du fichier.
	 * @throws fr.quanenix.agriculture.o2.io.dav.DAVOperationException
	 *             lev?e si l'op?ration ?choue
	 */
	public final InputStream get() throws DAVOperationException {
		try {
			final String absoluteResourcePath = getAbsoluteResourcePath();
			LOGGER.debug("Try to get " + absoluteResourcePath);

			InputStream result = getConnection().getWebdavResource()
					.getMethodData(absoluteResourcePath);

			if (result == null) {
				LOGGER.debug("Can not get " + absoluteResourcePath);
			} else {
				LOGGER.debug("Can get " + absoluteResourcePath);
			}

			// With assertions disabled, a null result is returned to the caller as it is.
			assert result != null : "result != null";

			return result;
		} catch (IOException e) {
			throw new DAVOperationException(
					"Impossible d'executer l'operation webDAV \"get\" sur "
							+ getRelativePath(), e);
		}
	}

	/**
	 * Copie le fichier vers un autre chemin relatif de la meme connexion (COPY, ecrase la destination).
	 * 
	 * @param relativeDestination
	 *            le chemin relatif de la copie
	 * @return true si la copie a reussi, false sinon.
	 * @throws fr.quanenix.agriculture.o2.io.dav.DAVOperationException
	 *             levee si l'operation echoue
	 */
	public final boolean copy(final String relativeDestination) throws DAVOperationException {
		try {
			// Source and destination are both absolute paths resolved on this resource's
			// connection.
			return getConnection().getWebdavResource().copyMethod(getAbsoluteResourcePath(),
					destination(relativeDestination));
		} catch (IOException e) {
			throw new DAVOperationException("Impossible d'executer l'operation webDAV \"copy\" de "
					+ getRelativePath() + " vers " + relativeDestination, e);
		}
	}

	/**
	 * Deplace le fichier vers un autre chemin relatif de la meme connexion (MOVE, ecrase la destination).
	 * 
	 * @param relativeDestination
	 *            le nouveau chemin relatif du fichier
	 * @return true si le deplacement a reussi, false sinon.
	 * @throws fr.quanenix.agriculture.o2.io.dav.DAVOperationException
	 *             levee si l'operation echoue
	 */
	public final boolean move(final String relativeDestination) throws DAVOperationException {
		try {
			return getConnection().getWebdavResource().moveMethod(getAbsoluteResourcePath(),
					destination(relativeDestination));
		} catch (IOException e) {
			throw new DAVOperationException("Impossible d'executer l'operation webDAV \"move\" de "
					+ getRelativePath() + " vers " + relativeDestination, e);
		}
	}

	/**
	 * Resolves a relative path through a temporary FileResource on the same connection, so the
	 * destination follows the same path rules as this resource.
	 */
	private String destination(String relativeDestination) {
		FileResource destination = new FileResource();
		destination.setConnection(getConnection());
		destination.setRelativePath(relativeDestination);
		return destination.getAbsoluteResourcePath();
	}

	/**
	 * The content type is set on the object returned by the connection, not on this FileResource.
	 */
	public void setContentType(String contentType){
		super.getConnection().getWebdavResource().setContentType(contentType);
	}

}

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
		try {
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

			assert result != null : "result != null";

			return result;
		} catch (IOException e) {
			throw new DAVOperationException(
					"Impossible d'executer l'operation webDAV \"get\" sur "
							+ getRelativePath(), e);
		}
	}

	public void setContentType(String contentType){
		super.getConnection().getWebdavResource().setContentType(contentType);
	}

}

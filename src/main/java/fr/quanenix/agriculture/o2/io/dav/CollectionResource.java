/*
 * Represents a WebDAV collection. make creates it on the server with MKCOL, creating each level in
 * turn for nested paths. list returns its children as CollectionResource or FileResource
 * instances. Both require the connection and relative path to have been set through the inherited
 * setters. list opens a separate connection pointing at the collection itself and reuses that
 * connection's WebdavResource to probe each child.
 */
package fr.quanenix.agriculture.o2.io.dav;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.webdav.lib.WebdavResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectionResource extends AbstractResource {

	private static final Logger LOGGER = LoggerFactory.getLogger(CollectionResource.class);
	
	/**
	 * Cree le repertoire, niveau par niveau si le chemin relatif en contient plusieurs.
	 */
	public final boolean make() throws DAVOperationException{
		boolean success = false;

		String relativePath = getRelativePath();
		if (relativePath == null) {
			throw new NullPointerException("Le relativePath est null !");
		}

		try {
			if (relativePath.contains(URL_PATH_SEPARATOR)) {
				LOGGER.debug("Multi level directory creation:" + getRelativePath());
				// Builds cumulative prefixes. For root /dav and relative path a/b/c, the calls are
				// MKCOL /dav/a, then /dav/a/b, then /dav/a/b/c.
				String[] directories = relativePath.split(AbstractResource.URL_PATH_SEPARATOR);
				StringBuffer directoryBuffer = new StringBuffer();
				for (int i = 0; i < directories.length; i++) {
					directoryBuffer.append(directories[i]);
					String absoluteRootPath = getAbsoluteRootPath();
					// Adds a separator only when the root lacks one, so /dav and /dav/ both yield
					// /dav/a.
					if (!absoluteRootPath.endsWith(URL_PATH_SEPARATOR)) {
						absoluteRootPath = absoluteRootPath + URL_PATH_SEPARATOR;
					}
					// A failed level, for example one that already exists, does not stop the loop;
					// the returned flag is that of the last level only.
					success = getConnection().getWebdavResource().mkcolMethod(
							absoluteRootPath + directoryBuffer.toString());

					if (!success && LOGGER.isDebugEnabled()) {
						LOGGER.debug("Can not make dir :" + directoryBuffer);
					}
					LOGGER.debug("Make dir :" + directoryBuffer);
					directoryBuffer.append(URL_PATH_SEPARATOR);
				}
			} else {
				success = getConnection().getWebdavResource().mkcolMethod(getAbsoluteResourcePath());
				if (success) {
					LOGGER.debug("Make directory " + relativePath);
				} else {
					LOGGER.debug("Can not make directory " + relativePath);
				}
			}

			return success;
		} catch (IOException e) {
			throw new DAVOperationException("Impossible d'executer l'operation webDAV \"mkcol\" vers " + relativePath,
					e);
		}
	}

	/**
	 * Liste les resources enfants du repertoire.
	 */
	public final Resource[] list() throws DAVOperationException{
		// getConnectionOnResource throws RuntimeException when the collection cannot be reached,
		// so a missing directory surfaces as that rather than as DAVOperationException.
		DAVConnection resourceConnection = getConnectionOnResource();
		WebdavResource webdavResource = resourceConnection.getWebdavResource();

		if (!webdavResource.isCollection()) {
			throw new DAVOperationException(getRelativePath() + " n'est pas un repertoire");
		}
		String[] childResourceNames = webdavResource.list();
		List<Resource> childResources = new ArrayList<Resource>();

		if (childResourceNames.length == 0) {
			LOGGER.debug("Directory " + getRelativePath() + " is empty.");
		}

		for (int i = 0; i < childResourceNames.length; i++) {

			String tempPath = childResourceNames[i];

			try {
				// The same WebdavResource is repointed at each child so isCollection describes
				// that child. For root /dav, collection docs and child x.txt, the path is
				// /dav/docs/x.txt.
				webdavResource.setPath(getAbsoluteResourcePath() + URL_PATH_SEPARATOR + tempPath);
			} catch (IOException e) {
				throw new DAVOperationException("Impossible d'executer l'operation webDAV \"list\" sur "
						+ getRelativePath(), e);
			}

			// enfant est un repertoire
			Resource childResource;
			if (webdavResource.isCollection()) {
				childResource = new CollectionResource();
				LOGGER.debug(tempPath + " child directory of " + getRelativePath());
			}
			// enfant est un fichier
			else {
				childResource = new FileResource();
				LOGGER.debug(tempPath + " child file of " + getRelativePath());
			}

			// Children share this resource's connection rather than resourceConnection, so their
			// paths stay relative to the same root.
			childResource.setConnection(getConnection());

			// path relatif de l'enfant
			if (getRelativePath().equals("")) {
				// An empty relative path denotes the root itself. The child name is used alone
				// there, since setRelativePath rejects a leading separator: "" gives a, while docs
				// gives docs/a.
				childResource.setRelativePath(tempPath);
			} else {
				childResource.setRelativePath(getRelativePath() + URL_PATH_SEPARATOR + tempPath);
			}

			childResources.add(childResource);
		}

		return childResources.toArray(new Resource[0]);
	}

}

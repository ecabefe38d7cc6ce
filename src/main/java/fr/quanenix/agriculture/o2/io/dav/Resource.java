package fr.quanenix.agriculture.o2.io.dav;

import fr.quanenix.agriculture.o2.io.dav.acl.User;

import org.apache.webdav.lib.Privilege;

/**
 *
 * Class Resource
 *
 * Repr?sente une ressource ou un r?pertoire disposant d'une interface d'acc?s webDAV
 */

public interface Resource extends fr.quanenix.agriculture.o2.io.Resource {

	/**
	 * Affecte la connexion sur la ressource
	 * 
	 * @param theConnection
	 *            la nouvelle connexion
	 */
	public void setConnection(DAVConnection theConnection);

	/**
	 * Obtient la DavConnection associ?e a la ressource
	 * 
	 * @return une instance de DAVConnection
	 */
	public DAVConnection getConnection();

	/**
	 * Efface la ressource associ?e au chemin d'acc?s donn? sur le serveur WebDAV identifi?
	 * par l'URL donn?e.
	 *
	 * @return true si la ressource a ?t? effac?e avec succ?s, false si la ressource n'a
	 *         pas ?t? effac?e.
	 * @throws fr.quanenix.agriculture.o2.io.dav.DAVOperationException lev?e si la suppression ?choue
	 */
	public boolean delete() throws DAVOperationException;

	/**
	 * Affecte le chemin d'acc?s de la ressource dans la DirectoryRessource parente
	 * 
	 * @param relativePath
	 *            le nouveau chemin d'acc?s
	 */
	public void setRelativePath(String relativePath);

	/**
	 * Obtient le chemin d'acc?s relatif de la ressource dans la DirectoryRessource parente.
	 * 
	 * @return le chemin d'acc?s relatif de la ressource.
	 */
	public String getRelativePath();
	
	public ResourceProperty[] getProperties();
	
	public boolean addProperty(ResourceProperty property);
	
	/**
	 * Declared to throw the unchecked DAVOperationException as well as return a boolean, so
	 * callers handle both outcomes.
	 */
	public boolean addPermission(Privilege p, User u, boolean b)
			throws DAVOperationException;
	
	/**
	 * A failure here surfaces as DAVOperationException rather than as a false result.
	 */
	public boolean exists() throws DAVOperationException;
	
	public ResourceProperty getProperty(String name);

}

package fr.quanenix.agriculture.o2.io.dav.acl;

import fr.quanenix.agriculture.o2.io.dav.DAVConnection;

/**
 * Type générique pour représenter un <b>principal</b> (utilisateur ou groupe
 * d'utilisateurs auquel s'appliquera une {@link AccessControlEntry} (ACE). <br/>
 * Un objet Principal doit définir : <br/>
 * <ul>
 * <li>le nom du principal, le type d'un principal (celui-ci peut être un
 * utilisateur ou un groupe/rôle) étant déterminé par l'implémentation elle-même
 * ;</li>
 * <li>les opérations de création et évantuellement de suppression d'un
 * principal sur un serveur WebDAV ;</li>
 * </ul>
 * 
 */
public interface Principal {
	/**
	 * Affecte ou met à jour le nom du principal.
	 * 
	 * Le nom du principal doit être valide en fonction qu'il doit être relié à
	 * une ressource du serveur WebDAV.
	 * 
	 * @param name
	 *            le nom du principal
	 */
	void setName(String name);

	/**
	 * Retourne le nom du principal.
	 * 
	 * @return le nom du principal.
	 */
	String getName();

	/**
	 * Crée le principal sur le serveur distant, i.e. à l'emplacement souhaité
	 * de l'espace de nommage de ressources du serveur auquel on a accès via le
	 * lien {@link DAVConnection}.<br/>
	 * La méthode {@link #setDAVConnection(DAVConnection)} doit au préalable
	 * avoir été invoquée afin d'affecter au niveau du principal le lien à un
	 * serveur.
	 * 
	 * @return <code>true</code> si l'opération de création du principal a été
	 *         effectuée avec succès, <code>false</code> sinon.
	 * @throws IllegalStateException
	 *             si une tentative d'invocation de la méthode est faite alors
	 *             que le lien du principal à un serveur distant n'a pas été
	 *             affecté (c'est-à-dire que le paramètre <code>link</code> est
	 *             <code>null</code>)
	 */
	boolean create();

	/**
	 * Supprime le principal sur le serveur distant, i.e. à l'emplacement
	 * souhaité de l'espace de nommage de ressources du serveur auquel on a accès
	 * via le lien {@link DAVConnection}.<br/>
	 * La méthode {@link #setDAVConnection(DAVConnection)} doit au préalable
	 * avoir été invoquée afin d'affecter au niveau du principal le lien à un
	 * serveur.
	 * 
	 * @return <code>true</code> si l'opération de suppression du principal a été
	 *         effectuée avec succès, <code>false</code> sinon.
	 * @throws IllegalStateException
	 *             si une tentative d'invocation de la méthode est faite alors
	 *             que le lien du principal à un serveur distant n'a pas été
	 *             affecté (c'est-à-dire que le paramètre <code>link</code> est
	 *             <code>null</code>)
	 */
	boolean delete();

	/**
	 * Affecte un lien de connexion à un serveur WebDAV. Le lien doit être
	 * connecté.
	 * 
	 * @param link
	 *            le lien de connexion au serveur WebDAV
	 */
	void setDAVConnection(DAVConnection link);
}

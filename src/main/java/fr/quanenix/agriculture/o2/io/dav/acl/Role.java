package fr.quanenix.agriculture.o2.io.dav.acl;

/**
 * Élément central composant d'une politique de sécurité. Un objet
 * <code>Role</code> représente un rôle d'utilisateurs dans une architecture
 * RBAC. Un rôle permet le partage d'un ensemble de privilèges pour un ou
 * plusieurs utilisateurs.<br/>
 * Un objet <code>Role</code> possède un nom et doit pouvoir être créé sur un
 * serveur WebDAV distant.
 * 
 */
public interface Role extends Principal {
	/**
	 * Ajoute l'utilisateur passé en paramètre au rôle.
	 * 
	 * @param user
	 *            utilisateur à associer au rôle.
	 * @return <code>true</code> si l'utilisateur a été ajouté avec succès et
	 *         <code>false</code> sinon.
	 */
	boolean addUser(User user);
}

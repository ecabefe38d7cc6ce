package fr.quanenix.agriculture.o2.io.dav.acl;

/**
 * Élément central composant d'une politique de sécurité. Un objet
 * <code>User</code> représente un utilisateur dans une architecture
 * RBAC.
 * Un utilisateur possède un nom, un mot de passe associé adapté au mécanisme
 * de contrôle d'accès du serveur distant. Il doit pouvoir être créé sur un
 * serveur WebDAV distant.
 * 
 */
public interface User extends Principal {

	/**
	 * Retourne le mot de passe faculatif associé à l'utilisateur dans la
	 * politique de sécurité.
	 * 
	 * @return le mot de passe associé à l'utilisateur dans la politique de
	 *         sécurité. La valeur est éventuellement <code>null</code> si
	 *         aucune valeur n'a été affectée propriétés de l'utilisateur.
	 */
	String getPassword();

	/**
	 * Affecte le mot de passe de l'utilisateur.
	 * 
	 * @param password
	 *            le mot de passe associé à l'utilisateur dans la politique de
	 *            sécurité
	 */
	void setPassword(String password);
}

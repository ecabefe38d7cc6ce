package fr.quanenix.agriculture.o2.io.dav.acl;

import fr.quanenix.agriculture.o2.io.dav.CollectionResource;
import fr.quanenix.agriculture.o2.io.dav.DAVConnection;

/**
 * Classe abstraite devant être utilisée comme classe mère à tous les principaux
 * gérables dans une implémentation Slide (utilisateur ou rôle).
 * <br/>
 * Cette classe permet d'offrir des opérations de gestion de l'occurrence de
 * principal sur le serveur distant (création/suppression).
 * 
 */
public abstract class SlidePrincipal implements Principal {
	/**
	 * Le nom de l'objet.
	 */
	protected String name;

	/**
	 * La ressource liée au principal.
	 */
	private CollectionResource collection;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quanenix.agriculture.o2.io.dav.acl.Principal#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.name = name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanenix.agriculture.o2.io.dav.acl.Principal#getName()
	 */
	public String getName() {
		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanenix.agriculture.o2.io.dav.acl.Principal#delete()
	 */
	public boolean delete() {
		// Only setDAVConnection creates the collection, so deleting before it fails here instead
		// of reaching the server.
		if (collection == null) {
			throw new IllegalStateException(
					"DAVConnection est indefini (null). "
							+ "La methode Role.setDAVConnection() doit etre invoquee au prealable.");
		} else {
			// The collection is reused: each delete re-points it at the principal path plus the
			// name, joined with no separator, e.g. "/roles/" + "admin" gives "/roles/admin".
			collection.setRelativePath(getPrincipalPath() + name);

			return collection.delete();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quanenix.agriculture.o2.io.dav.acl.Principal#setDAVConnection(fr.quanenix
	 * .agriculture.o2.io.dav.DAVConnection)
	 */
	public void setDAVConnection(DAVConnection link) {
		// Null is rejected before isConnected is called on it.
		if (link == null) {
			throw new IllegalArgumentException(
					"le parametre DAVConnection == null");
		}
		if (!link.isConnected()) {
			throw new IllegalStateException("DAVConnection : non connecte, il "
					+ "faut appeler prealablement la methode " + "DAVConnection.connect()");
		}

		// Each call replaces the previous collection, so the principal always works through the
		// last link given.
		collection = new CollectionResource();
		collection.setConnection(link);
	}

	/**
	 * Retourne la ressource (de type {@link CollectionResource}) utilisée pour
	 * la création ou la destruction du principal sur le serveur distant.
	 * 
	 * @return la ressource (de type {@link CollectionResource}) utilisée pour
	 *         la création ou la destruction du principal.
	 */
	public CollectionResource getCollectionResource() {
		// Same precondition as delete: no collection exists until setDAVConnection succeeds.
		if (collection == null) {
			throw new IllegalStateException(
					"DAVConnection est indefini (null). "
							+ "La methode Role.setDAVConnection() doit etre invoquee au prealable.");
		} else {
			return collection;
		}
	}

	/**
	 * Retourne l'espace de nom pour la création ou la suppression d'un
	 * principal sur le serveur distant.
	 * 
	 * @return l'espace de nom pour la création ou la suppression d'un principal
	 *         sur le serveur distant.
	 */
	protected abstract String getPrincipalPath();
}

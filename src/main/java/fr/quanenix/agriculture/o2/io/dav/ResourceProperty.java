package fr.quanenix.agriculture.o2.io.dav;

import java.io.IOException;

import org.apache.webdav.lib.PropertyName;

/**
 * R?le de cette classe:<br>
 * <ul>
 * <li>g?re une propri?t? associ?e ? une ressource ou un r?pertoire webDAV</li>
 * </ul>
 */
public final class ResourceProperty {

	/**
	 * Constante de classe
	 */

	// Indicateur d'affectation de propri?t? sur une ressource webDAV
	private static final boolean SET_PROPERTY = true;

	public static final String DAV_NAMESPACE = "DAV:";

	/**
	 * *************************************************************************
	 * Attributs d'instance
	 * *************************************************************************
	 */

	/**
	 * Le nom de la propri?t?
	 */
	private String name;

	/**
	 * Passed with the name to PropertyName; unlike the name, it is not checked for null.
	 */
	private String namespace;

	/**
	 * La valeur de la propri?t?
	 */
	private String value;

	/**
	 * La ressource ? laquelle sera associ?e la propri?t? si elle contient une
	 * valeur
	 */
	private Resource resource;

	public ResourceProperty() {
	}

	public Resource getResource() {
		return resource;
	}

	/**
	 * Package-private: the resource is attached within this package, and set() needs it.
	 */
	void setResource(Resource resource) {
		this.resource = resource;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Commencer l'affectation de la propri?t? sur la ressource associ?e
	 */
	boolean set() throws IllegalStateException {

		// Name and resource are checked first, so a missing value is reported only once both are
		// present.
		checkInstanceState();

		if (this.value == null) {
			throw new IllegalStateException(
					"la propriete value de ResourceProperty est nulle");
		}

		PropertyName propertyName = new PropertyName(namespace, name);

		try {
			// SET_PROPERTY makes the PROPPATCH set the value on the resource path.
			boolean success = resource.getConnection().getWebdavResource()
					.proppatchMethod(resource.getPath(), propertyName,
							this.value, SET_PROPERTY);
			return success;
		} catch (IOException e) {
			// set() declares only IllegalStateException, so DAVOperationException must be
			// unchecked for this to compile.
			throw new DAVOperationException(
					"Impossible d'associer la propriete " + this.name
							+ " a la ressource " + resource.getRelativePath(),
					e);
		}

	}

	/**
	 * Suppression de la propri?t? sur la ressource associ?e (non
	 * implement?e, retourne toujours false)
	 */
	public boolean delete() {
		return false;
	}

	/**
	 * V?rifier que les donn?es n?cessaires au traitement sont pr?sentes.
	 * 
	 * @throws IllegalStateException
	 */
	private void checkInstanceState() throws IllegalStateException {
		if (this.name == null) {
			throw new IllegalStateException(
					"la propriete name de ResourceProperty est nulle");
		}

		if (this.resource == null) {
			throw new IllegalStateException(
					"la resource sur laquelle doit s'appliquer la propriete est nulle");
		}
	}
}

package fr.quanenix.agriculture.orion.report.datasource;

import fr.quanenix.agriculture.orion.report.PropertyDescriptor;

import java.io.Serializable;

/**
 * Description par défaut d'une propriété d'une source de données d'état : son nom (propriété du bean, colonne du
 * résultat) et sa source (classe du bean, table de la colonne).
 */
public class DefaultPropertyDescriptor implements PropertyDescriptor, Serializable {

	private static final long serialVersionUID = 1L;

	/** Expression source de la propriété (classe ou table d'origine). */
	private String source;

	/** Nom de la propriété. */
	private String name;

	/**
	 * Constructeur vide : la source et le nom sont positionnés ensuite.
	 */
	public DefaultPropertyDescriptor() {
		super();
	}

	/**
	 * @param source
	 *            l'expression source de la propriété
	 * @param name
	 *            le nom de la propriété
	 */
	public DefaultPropertyDescriptor(final String source, final String name) {
		this.source = source;
		this.name = name;
	}

	@Override
	public String getSource() {
		return source;
	}

	public void setSource(final String source) {
		this.source = source;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof DefaultPropertyDescriptor)) {
			return false;
		}
		final DefaultPropertyDescriptor descriptor = (DefaultPropertyDescriptor) other;
		// Two descriptors are equal when both source and name match, a null only matching a null.
		// The instanceof test lets subclasses compare equal.
		return same(source, descriptor.source) && same(name, descriptor.name);
	}

	private static boolean same(final String first, final String second) {
		return first == null ? second == null : first.equals(second);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal descriptors hash alike. A null field counts
		// as 0.
		return (source == null ? 0 : source.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
	}

	@Override
	public String toString() {
		// Without a source only the name is shown, or "null" if it is unset too. Source "T" and
		// name "C" give "T.C".
		return source == null ? String.valueOf(name) : source + "." + name;
	}

}

/*
 * Exposes the family configuration properties, loaded once at construction, as a read-only map
 * that JSF pages index by key under the managed-bean name FamilyConfig. A lookup returns the
 * stored value as is, unless that value is a string of the form #{...}; then it is evaluated as an
 * EL value expression against the current FacesContext, and the result is returned. Only get reads
 * the properties, and the other Map operations neither read nor change them.
 */
package fr.quanenix.agriculture.orion.view.faces.core.policy;

import fr.quanenix.agriculture.orion.view.faces.core.impl.FamilyConfigHelper;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;

/**
 * Map contenant les propriétés de configuration des familles.
 */
@ManagedBean(name = "FamilyConfig")
@ApplicationScoped
public class FamilyConfigPolicy implements Map {

	/**
	 * Les propriétés.
	 */
	private transient Properties allProperties = new Properties();

	/**
	 * Charge les propriétés de configuration de toutes les familles.
	 *
	 * @throws IOException
	 *             si le chargement des propriétés échoue
	 */
	public FamilyConfigPolicy() throws IOException {
		// An IOException while loading aborts creation of the bean.
		allProperties = FamilyConfigHelper.loadAllFamilyConfigsProperties();
	}

	@Override
	public Object get(Object key) {
		// A null key yields null before reaching Properties, whose underlying Hashtable rejects
		// null keys.
		if (key == null) {
			return null;
		}
		Object result = null;
		try {
			result = allProperties.get(key);
		} catch (MissingResourceException e) {
			result = new StringBuilder("???").append(key).append("???").toString();
		}
		// regarde si il faut evaluer une EL
		final boolean isEL = isEL(result);
		// Values not wrapped in #{ and } are returned unchanged, so "blue" stays "blue".
		if (!isEL) {
			return result;
		}
		// A value such as "#{bean.color}" is evaluated with the current request's EL context, so
		// get needs an active FacesContext whenever the stored value is an EL string.
		final ValueExpression valueExpression = this
			.createValueExpression(FacesContext.getCurrentInstance(), (String) result);
		return valueExpression.getValue(FacesContext.getCurrentInstance().getELContext());
	}

	@Override
	public void clear() {
	}

	@Override
	public boolean containsKey(Object key) {
		// Always false, so a caller must test presence by calling get and checking for null.
		return false;
	}

	@Override
	public boolean containsValue(Object value) {
		return false;
	}

	@Override
	public Set entrySet() {
		return null;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public Set keySet() {
		return null;
	}

	@Override
	public Object put(Object key, Object value) {
		return null;
	}

	@Override
	public void putAll(Map t) {
	}

	@Override
	public Object remove(Object key) {
		return null;
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public Collection values() {
		return null;
	}

	/**
	 * True only for a string that both starts with #{ and ends with }, and a null value gives
	 * false.
	 */
	private boolean isEL(Object value) {
		final String stringValue = (value instanceof String) ? (String) value : null;

		if (value == null) {
			return false;
		}

		return (stringValue.startsWith("#{") && stringValue.endsWith("}"));
	}

	/**
	 *
	 * @param context
	 *            FacesContext
	 * @param el
	 *            the EL string to evaluate
	 * @return the ValueExpression for the EL string.
	 */
	private ValueExpression createValueExpression(FacesContext context, String el) {
		// The expected type Object leaves the evaluated result unconverted.
		ExpressionFactory expressionFactory = context.getApplication().getExpressionFactory();
		ValueExpression ve = expressionFactory.createValueExpression(context.getELContext(), el, Object.class);
		return ve;
	}

}

/*
 * Typed, indexed reference to a persistent entity class: size values, each read and written by
 * index, plus their declared types.
 */
package fr.quanenix.agriculture.orion.persistence;

import fr.quanenix.agriculture.orion.business.PersistentEntity;

import java.io.Serializable;

public interface BusinessReference<T extends PersistentEntity> extends Serializable {
	int size();

	Object getValue(int index);

	void setValue(int index, Object value);

	Class<T> getTargetClass();

	Class<?>[] getReferenceTypes();
}

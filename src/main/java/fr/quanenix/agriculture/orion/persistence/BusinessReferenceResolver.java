/*
 * Turns a business reference into the persistent entity it designates.
 */
package fr.quanenix.agriculture.orion.persistence;

import fr.quanenix.agriculture.orion.business.PersistentEntity;

public interface BusinessReferenceResolver<T extends BusinessReference<?>> {
	PersistentEntity resolve(BusinessReference<?> reference);
}

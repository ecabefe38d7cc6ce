package fr.quanenix.agriculture.orion.business;

import java.io.Serializable;

/**
 * BaseEntity equality, hashing and transient status all depend on this value.
 */
public interface Persistent {

	/**
	 * Allow the identification of the entity
	 * @return business key for the entity
	 */
	Serializable getIdentifier();

}

/*
 * Joins the entity and identifier contracts and adds a transient-state query.
 */
package fr.quanenix.agriculture.orion.business;

public interface PersistentEntity extends Entity, Persistent {
	boolean isTransient();
}

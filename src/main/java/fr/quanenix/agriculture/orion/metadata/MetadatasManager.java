/*
 * Contract for fetching a Metadata object keyed by its class.
 */
package fr.quanenix.agriculture.orion.metadata;

public interface MetadatasManager {
	Metadata getMetadata(Class metadatasClass);
}

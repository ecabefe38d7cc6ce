/*
 * Contract for producing a storage mapping configuration.
 */
package fr.quanenix.agriculture.orion.persistence;

public interface MappingConfigurationBuilder {
	public MappingConfiguration createMappingConfiguration();
}

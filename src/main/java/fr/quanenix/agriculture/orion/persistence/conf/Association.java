/*
 * Base type for mapped associations, which ClassMapping filters by subclass.
 */
package fr.quanenix.agriculture.orion.persistence.conf;

public class Association extends MappedProperty {

}

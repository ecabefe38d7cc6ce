package fr.quanenix.agriculture.orion.metadata;

import java.io.Serializable;

/**
 * Interface that all metadata class should implements
 * 
 *
 */
public interface Metadata extends Serializable {

}

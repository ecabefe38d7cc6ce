package fr.quanenix.agriculture.orion.business;

import java.io.Serializable;

/**
 * Racine de la hiérarchie des classes métiers. Cette classe doit être
 * implémentée par les Entities et les Services métiers
 */
public interface Business extends Serializable {

}

package fr.quanenix.agriculture.orion.business;

/**
 * interface de marquage des objets métiers de type "service".
 * 
 */
public interface BusinessService extends Business {

}

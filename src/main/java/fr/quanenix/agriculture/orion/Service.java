package fr.quanenix.agriculture.orion;

/**
 * Service cree par une {@link Factory}
 */
public interface Service {

}

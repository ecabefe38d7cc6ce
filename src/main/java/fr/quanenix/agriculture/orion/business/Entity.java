package fr.quanenix.agriculture.orion.business;

/**
 * classe de base des entités métiers.
 */
public interface Entity extends Business {

    /**
     * Implantation facultative permettant la destruction sécurisée des associations. Peut être
     * utilisé par les services afin de sécuriser la suppression d'une entité.
     */
    void breakAssociations();
}

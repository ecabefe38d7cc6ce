package fr.quanenix.agriculture.orion.view.faces.core;

/**
 * Marker interface for transparent container components.
 */
public interface TransparentContainerComponent {
}

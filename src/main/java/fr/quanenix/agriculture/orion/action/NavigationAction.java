/*
 * Adds no members of its own; everything comes from AbstractAction.
 */
package fr.quanenix.agriculture.orion.action;

public abstract class NavigationAction extends AbstractAction {
}

package fr.quanenix.agriculture.orion.view.faces.core;

import fr.quanenix.agriculture.orion.view.Disableable;
import fr.quanenix.agriculture.orion.view.Renderable;
import fr.quanenix.agriculture.orion.view.faces.core.group.GroupsRefHolder;

/**
 * <p>
 * Cette interface représente un composant désactivable, affichable et rattaché à des groupes.
 * </p>
 */
public interface CoreComponent extends Disableable, Renderable, GroupsRefHolder {
}

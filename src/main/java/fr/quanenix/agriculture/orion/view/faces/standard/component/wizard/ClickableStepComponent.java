package fr.quanenix.agriculture.orion.view.faces.standard.component.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.ClickableTabComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant wrapping d'un onglet cliquable permettant de naviguer entre les différentes étapes d'un assistant
 * (wizard).
 */
@FacesComponent("orion.component.ClickableStep")
public class ClickableStepComponent extends ClickableTabComponent
{
}

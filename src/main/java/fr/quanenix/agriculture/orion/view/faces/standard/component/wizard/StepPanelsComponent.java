package fr.quanenix.agriculture.orion.view.faces.standard.component.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabPanelsComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant permettant de gérer de manière générique un assistant (wizard).
 *
 * @see StepComponent (pas de l'assistant)
 * @see StepPanelComponent (panneau de contenu d'un pas de l'assistant)
 */
@FacesComponent ("orion.component.StepPanels")
public class StepPanelsComponent extends TabPanelsComponent
{
}

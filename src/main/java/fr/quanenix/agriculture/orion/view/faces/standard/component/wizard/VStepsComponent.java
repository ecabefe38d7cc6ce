package fr.quanenix.agriculture.orion.view.faces.standard.component.wizard;

import javax.faces.component.FacesComponent;

/**
 * Composant wrapping du composant StepsPanel (panneau contenant les différents pas de l'assistant) représentant la <span
 * style="font-weight:bold">liste</span> des étapes/pas permettant de naviguer entre les différentes étapes d'un
 * assistant (wizard). Cette liste des étapes sera positionnée verticalement.
 * 
 */
@FacesComponent ("orion.component.VSteps")
public class VStepsComponent extends StepsComponent
{
}

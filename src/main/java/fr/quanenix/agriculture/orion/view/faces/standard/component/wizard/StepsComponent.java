package fr.quanenix.agriculture.orion.view.faces.standard.component.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabsComponent;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;

/**
 * Composant wrapping du composant StepsPanel (panneau contenant les différents pas de l'assistant) représentant la <span
 * style="font-weight:bold">liste</span> des étapes/pas permettant de naviguer entre les différentes étapes d'un
 * assistant (wizard).
 *
 */
@FacesComponent ("orion.component.Steps")
public class StepsComponent extends TabsComponent
{
    // Returns the index of the step whose id equals stepId, counting only StepComponent children
    // so other children do not shift positions. Returns -1 when no step matches.
    public int getPositionForStep (final String stepId)
    {
        final List<StepComponent> children = getStepComponentChildren ();
        for (int position = 0 ; position < children.size () ; position++)
        {
            final UIComponent child = children.get (position);
            if (child.getId ().equals (stepId))
            {
                return position;
            }
        }
        return -1;
    }

    /**
     * Retourne la liste des noeuds de type StepComponent
     *
     * @return La liste des noeuds de type StepComponent
     */
    protected List<StepComponent> getStepComponentChildren ()
    {
        // Builds a new list on each call, in the order the children appear in the tree.
        final List<StepComponent> stepComponentChildren = new ArrayList<> ();
        final List<UIComponent> children = getChildren ();
        for (final UIComponent child : children)
        {
            if (child instanceof StepComponent)
            {
                stepComponentChildren.add ((StepComponent) child);
            }
        }
        return stepComponentChildren;
    }
}

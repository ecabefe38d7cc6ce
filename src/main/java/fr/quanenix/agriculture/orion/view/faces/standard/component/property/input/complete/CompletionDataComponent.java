package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.complete;

import fr.quanenix.agriculture.orion.view.faces.standard.renderer.property.ValueCompleteRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;

/**
 * La liste des propositions d'une saisie assistée (ul &lt;id&gt;-data), facette du composant : la requête ajax de
 * complétion la rend seule (render = son identifiant), sans rendre de nouveau le champ où l'utilisateur tape. Le
 * rendu de la liste est celui du composant parent ({@link ValueCompleteRenderer#encodeData}).
 */
public class CompletionDataComponent extends UIComponentBase {

    /** Nom de la facette dans le composant de saisie assistée. */
    public static final String FACET = "completionData";

    /** Suffixe de son identifiant (celui de la liste rendue). */
    public static final String ID_SUFFIX = "-data";

    public CompletionDataComponent() {
        // This component has no renderer of its own. encodeBegin borrows the parent's renderer.
        setRendererType(null);
    }

    @Override
    public String getFamily() {
        return "orion";
    }

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
        UIComponent parent = getParent();
        // Nothing is written when the component is detached or not rendered.
        if (parent == null || !isRendered()) {
            return;
        }
        Renderer renderer = context.getRenderKit().getRenderer(parent.getFamily(), parent.getRendererType());
        // Only a ValueCompleteRenderer can write the list. With any other parent renderer the
        // facet outputs nothing.
        if (renderer instanceof ValueCompleteRenderer) {
            ((ValueCompleteRenderer) renderer).encodeData(context, parent);
        }
    }
}

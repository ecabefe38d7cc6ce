/*
 * Holds a folded flag for each client id, in one map kept in the component's saved state. A client
 * id with no entry reads as folded.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.layout;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import java.util.HashMap;
import java.util.Map;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.Expandable")
public class ExpandableComponent extends AbstractBaseComponent {

    public enum PropertyKeys {
        folded
    }

    // Etat plié/déplié mémorisé par clientId
    protected Map<String, Boolean> checkFoldeds() {

        // The map is created lazily and stored at once, so later getFolded and setFolded calls
        // share it.
        Map<String, Boolean> foldeds = (Map<String, Boolean>) getStateHelper().get(PropertyKeys.folded.toString());
        if (foldeds == null) {
            foldeds = new HashMap<>();
            getStateHelper().put(PropertyKeys.folded.toString(), foldeds);
        }
        return foldeds;
    }

    public Boolean getFolded() {
        Map<String, Boolean> foldeds = checkFoldeds();

        Boolean folded = foldeds.get(getClientId());

        // A missing entry, or an entry holding null, yields true.
        if (folded == null) {
            return true; // Valeur par défaut
        }

        getStateHelper().put(PropertyKeys.folded.toString(), foldeds);

        return folded;
    }

    public void setFolded(Boolean folded) {
        Map<String, Boolean> foldeds = checkFoldeds();

        foldeds.put(getClientId(), folded);
        // The mutated map is written back under the same key after each change.
        getStateHelper().put(PropertyKeys.folded.toString(), foldeds);
    }
}

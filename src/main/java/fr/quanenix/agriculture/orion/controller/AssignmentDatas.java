package fr.quanenix.agriculture.orion.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Informations d'une sélection-dépôt ("DO_ASSIGNATION") transmises au contrôleur de la fenêtre appelante :
 * l'objet à compléter, la propriété à renseigner et la sélection faite dans l'assistant.
 * <p>
 * Sans propriété (ou sans objet), l'affectation est laissée au contrôleur appelant
 * ({@link BaseController#assignUndefined(AssignmentDatas)}).
 */
public class AssignmentDatas implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Objet de l'appelant à compléter (null : l'objet courant du contrôleur appelant). */
    private final Object target;

    /** Propriété de l'objet à renseigner (null : affectation non définie). */
    private final String propertyName;

    /** Objets sélectionnés dans l'assistant. */
    private final Collection selection;

    /**
     * @param target
     *            l'objet de l'appelant à compléter, null s'il n'y en a pas
     * @param propertyName
     *            la propriété à renseigner, null si elle n'est pas définie
     * @param selection
     *            les objets sélectionnés dans l'assistant
     */
    public AssignmentDatas(Object target, String propertyName, Collection selection) {
        this.target = target;
        this.propertyName = propertyName;
        // Null becomes an empty list and the argument is copied, so getSelection is never null and
        // later changes to the caller's collection are not seen.
        this.selection = selection == null ? new ArrayList() : new ArrayList(selection);
    }

    /**
     * @return l'objet de l'appelant à compléter, null s'il n'y en a pas.
     */
    public Object getTarget() {
        return target;
    }

    /**
     * @return le nom de la propriété à renseigner, null si elle n'est pas définie.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * @return vrai si la propriété à renseigner est connue.
     */
    public boolean isPropertyDefined() {
        // A name of only blanks, such as "  ", counts as undefined, even though getPropertyName
        // still returns it.
        return propertyName != null && propertyName.trim().length() > 0;
    }

    /**
     * @return les objets sélectionnés dans l'assistant (jamais null).
     */
    public Collection getSelection() {
        // The returned list is the internal one, so changes to it change this object.
        return selection;
    }

    @Override
    public String toString() {
        return "AssignmentDatas[target=" + target + ", property=" + propertyName + ", selection=" + selection + "]";
    }
}

package fr.quanenix.agriculture.orion.navigation;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Transition de navigation : passage d'une vue à une autre provoqué par une action.
 * <p>
 * Elle retient l'action qui l'a créée, le contrôleur source de l'action (le contrôleur sélectionné), la sélection de
 * ce contrôleur au moment de l'action (que la page d'arrivée lit comme objet courant), l'étape affichée dans
 * l'historique, la vue de départ (où revient un retour arrière) et la vue d'arrivée (où mène un rejeu).
 * <p>
 * Les transitions sont empilées dans la {@link TransitionStack} du contexte de navigation.
 */
public class Transition implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Action qui a créé la transition. */
    private Action action;

    /** Contrôleur source de l'action. */
    private Controller selectedController;

    /** Sélection transmise à la vue d'arrivée (jamais null, modifiable). */
    private List selection = new ArrayList();

    /** Étape de navigation correspondante (historique). */
    private Step step;

    /** Vue affichée lorsque l'action a été déclenchée. */
    private Object sourceView;

    /** Vue sélectionnée à l'issue de l'action (null : la vue de départ est restée affichée). */
    private Object targetView;

    /** Date de création de la transition. */
    private final Date date = new Date();

    /**
     * This leaves the action, controller, step and views null. The selection is already an empty
     * list, and the date is set when the object is built.
     */
    public Transition() {
        super();
    }

    /**
     * @param action action qui crée la transition
     * @param selectedController contrôleur source de l'action
     * @param selection sélection transmise (copiée)
     */
    public Transition(Action action, Controller selectedController, Collection selection) {
        this.action = action;
        this.selectedController = selectedController;
        // Goes through setSelection, so the constructor also copies the collection and turns null
        // into an empty list.
        setSelection(selection);
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public Controller getSelectedController() {
        return selectedController;
    }

    public void setSelectedController(Controller selectedController) {
        this.selectedController = selectedController;
    }

    /**
     * @return la sélection transmise par la transition, jamais null et modifiable.
     */
    public List getSelection() {
        // The live list is returned, so changes made by the caller alter the transition itself.
        return selection;
    }

    /**
     * Remplace la sélection par une copie modifiable de la collection donnée (vide si null).
     */
    public void setSelection(Collection selection) {
        // A fresh list is made each time, so later changes to the caller's collection do not reach
        // the transition. A null argument gives an empty list, so getSelection never returns null.
        List copy = new ArrayList();
        if (selection != null) {
            copy.addAll(selection);
        }
        this.selection = copy;
    }

    public Step getStep() {
        return step;
    }

    public void setStep(Step step) {
        this.step = step;
    }

    public Object getSourceView() {
        return sourceView;
    }

    public void setSourceView(Object sourceView) {
        this.sourceView = sourceView;
    }

    public Object getTargetView() {
        return targetView;
    }

    public void setTargetView(Object targetView) {
        this.targetView = targetView;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Transition[");
        // Action and controller may be null after the no-arg constructor, while the selection
        // never is.
        sb.append("action=").append(action == null ? null : action.getClass().getSimpleName());
        sb.append(", controller=").append(selectedController == null ? null : selectedController.getName());
        // Only the count is printed, not the selected objects.
        sb.append(", selection=").append(selection.size());
        sb.append(", from=").append(sourceView);
        sb.append(", to=").append(targetView);
        return sb.append(']').toString();
    }

}

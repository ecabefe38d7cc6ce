package fr.quanenix.agriculture.orion.controller.wizard;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.controller.form.FormController;
import fr.quanenix.agriculture.orion.controller.tab.TabPanelsController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.Transition;
import fr.quanenix.agriculture.orion.view.FormView;
import fr.quanenix.agriculture.orion.view.TabPanelsView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contrôleur d'un assistant (wizard) de saisie : un formulaire dont la saisie est découpée en étapes.
 * <p>
 * Les étapes sont les panneaux du composant d'étapes placé dans l'assistant, gérés par le {@link TabPanelsController}
 * fils de ce contrôleur ; l'étape courante est le panneau sélectionné. L'enchaînement des étapes est décidé par le
 * {@link WizardStateManager} (par défaut : dans l'ordre).
 * <p>
 * L'assistant parcourt aussi une liste d'objets : ceux de la sélection de la dernière transition (le premier est
 * chargé comme dans tout formulaire) et ceux créés par "start new object" / "save and new". "next object" passe à
 * l'objet suivant ; "save and new" et "save and next" recommencent les étapes à la première pour l'objet affiché.
 */
public class WizardController extends FormController implements WizardControllerInterface {

    private static final Logger LOGGER = LoggerFactory.getLogger(WizardController.class);

    /**
     * Enchaînement par défaut : étapes dans l'ordre.
     */
    private static final WizardStateManager DEFAULT_STATE_MANAGER = new WizardStateManager();

    /**
     * Rang de l'étape courante.
     */
    private int currentStep;

    /**
     * Objets parcourus par l'assistant.
     */
    private List objects = new ArrayList();

    /**
     * Rang de l'objet affiché dans {@link #objects}.
     */
    private int indexCurrentObject;

    /**
     * Gestionnaire de l'enchaînement des étapes (null : défaut).
     */
    private WizardStateManager wizardStateManager;

    // ------------------------------------------------------------------------
    // Accesseurs
    // ------------------------------------------------------------------------

    /**
     * @return les objets parcourus par l'assistant (liste modifiable).
     */
    public List getObjects() {
        return objects;
    }

    /**
     * @return le rang de l'objet affiché dans {@link #getObjects()}.
     */
    public int getIndexCurrentObject() {
        return indexCurrentObject;
    }

    /**
     * @param indexCurrentObject
     *            le rang de l'objet affiché dans {@link #getObjects()}.
     */
    public void setIndexCurrentObject(int indexCurrentObject) {
        this.indexCurrentObject = indexCurrentObject;
    }

    /**
     * @return le gestionnaire de l'enchaînement des étapes, celui par défaut si aucun n'est donné.
     */
    public WizardStateManager getWizardStateManager() {
        return wizardStateManager != null ? wizardStateManager : DEFAULT_STATE_MANAGER;
    }

    @Override
    public void setWizardStateManager(WizardStateManager wizardStateManager) {
        this.wizardStateManager = wizardStateManager;
    }

    /**
     * @return le rang du panneau d'étape sélectionné, ou celui de la dernière étape demandée si les panneaux ne sont pas
     *         encore liés à la vue.
     */
    @Override
    public int getCurrentStep() {
        // The cached step is refreshed only when the selected panel matches a step id. Otherwise
        // the step last passed to goToStep is kept.
        int selected = getSelectedStepIndex();
        if (selected >= 0) {
            currentStep = selected;
        }
        return currentStep;
    }

    /**
     * @return le nombre d'étapes, 0 s'il n'est pas connu.
     */
    public int getStepCount() {
        // Returns 0 until the step panels are bound. The state manager reads 0 as "unknown".
        return getStepIds().length;
    }

    // ------------------------------------------------------------------------
    // Événements
    // ------------------------------------------------------------------------

    @Override
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        // The inherited form handling runs before any step or object change below.
        super.processControllerEvent(controllerEvent);

        String type = controllerEvent.getType();

        if (Events.WIZARD_NEXT_STEP.equals(type) || Events.WIZARD_SAVE_AND_NEXT_STEP.equals(type)) {
            // "save and next step" moves forward exactly like "next step".
            goToStep(getWizardStateManager().getNextStep(this, getCurrentStep(), getStepCount()));

        } else if (Events.WIZARD_PREVIOUS_STEP.equals(type)) {
            goToStep(getWizardStateManager().getPreviousStep(this, getCurrentStep(), getStepCount()));

        } else if (Events.NEXT_OBJECT.equals(type)) {
            nextObject();

        } else if (Events.WIZARD_SAVE_AND_NEXT.equals(type)) {
            // Attach first: it may replace the shown instance in the model and in the list.
            // registerCurrentObject then finds that attached instance by identity instead of
            // appending a duplicate.
            attachCurrentObject();
            registerCurrentObject();
            restartSteps();

        } else if (Events.WIZARD_SAVE_AND_NEW.equals(type)) {
            // Here the shown object is registered without being attached.
            registerCurrentObject();
            restartSteps();
        }
    }

    // ------------------------------------------------------------------------
    // Cycle de vie
    // ------------------------------------------------------------------------

    /**
     * Initialisation du formulaire puis retour à la première étape.
     */
    @Override
    protected void initialize() throws Exception {
        super.initialize();
        // The steps restart only after the form itself is initialized.
        restartSteps();
    }

    /**
     * Le premier objet est obtenu comme dans tout formulaire ; les autres objets de la classe métier sélectionnés lors
     * de la dernière transition le suivent dans la liste parcourue.
     */
    @Override
    protected void populateModel() throws Exception {
        super.populateModel();
        // The list is rebuilt on every populate, so objects from an earlier selection or earlier
        // creations are dropped.
        objects = new ArrayList();
        objects.add(getFormModel().getObject());
        indexCurrentObject = 0;

        Transition lastTransition = getLastTransition();
        Collection selection = lastTransition != null ? lastTransition.getSelection() : null;
        // With no business class, the selection cannot be filtered, so only the form's own object
        // is kept.
        if (selection != null && getBusinessClass() != null) {
            Iterator iterator = selection.iterator();
            if (iterator.hasNext()) {
                // le premier élément est l'objet déjà obtenu
                iterator.next();
            }
            // The first selection entry is skipped by position. Of the rest, only instances of the
            // business class are kept. Example: selection [a, b, c] gives [form object, b, c].
            while (iterator.hasNext()) {
                Object object = iterator.next();
                if (getBusinessClass().isInstance(object)) {
                    objects.add(object);
                }
            }
        }
        LOGGER.debug("Assistant {} : {} objet(s) à parcourir", getName(), objects.size());
    }

    /**
     * Le nouvel objet rejoint la liste parcourue et les étapes recommencent.
     */
    @Override
    protected void initializeNewObject() throws Exception {
        // The new object is not in the list yet, so registering appends it and makes it current.
        super.initializeNewObject();
        registerCurrentObject();
        restartSteps();
    }

    // ------------------------------------------------------------------------
    // Objets
    // ------------------------------------------------------------------------

    /**
     * Affiche l'objet suivant de la liste parcourue.
     *
     * @throws OrionRuntimeException
     *             s'il n'y a pas d'objet suivant.
     */
    protected void nextObject() throws Exception {
        int next = indexCurrentObject + 1;
        // At the last object this throws and leaves the index and the form unchanged.
        if (next >= objects.size()) {
            throw new OrionRuntimeException(Messages.getMessage("action.business.wizard.SaveAndNextAction.notNextElement"));
        }
        Object object = attachBusiness(objects.get(next));
        // The attached instance replaces the list entry so that later identity lookups match the
        // model.
        objects.set(next, object);
        // The model is cleared before the next object is set into it.
        getFormModel().clear();
        getFormModel().setObject(object);
        indexCurrentObject = next;
        FormView formView = getFormView();
        if (formView != null) {
            // A freshly shown object starts as unmodified.
            formView.setModified(false);
        }
    }

    /**
     * Rattache l'objet affiché à la persistance (rechargé si une autre instance persistante existe).
     */
    protected void attachCurrentObject() throws Exception {
        Object object = getFormModel().getObject();
        if (object == null) {
            return;
        }
        Object attached = attachBusiness(object);
        // The list entry is swapped only when it still holds the old instance at the current
        // index.
        if (attached != object) {
            getFormModel().setObject(attached);
            if (indexCurrentObject >= 0 && indexCurrentObject < objects.size()
                    && objects.get(indexCurrentObject) == object) {
                objects.set(indexCurrentObject, attached);
            }
        }
    }

    /**
     * L'objet affiché devient l'objet courant de la liste parcourue (ajouté s'il n'y est pas).
     */
    protected void registerCurrentObject() {
        Object object = getFormModel().getObject();
        if (object == null) {
            return;
        }
        // The lookup is by identity (==), so an equal but distinct instance is appended as a new
        // entry.
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == object) {
                indexCurrentObject = i;
                return;
            }
        }
        objects.add(object);
        indexCurrentObject = objects.size() - 1;
    }

    // ------------------------------------------------------------------------
    // Étapes
    // ------------------------------------------------------------------------

    /**
     * Retour à la première étape, formulaire non modifié.
     */
    protected void restartSteps() {
        goToStep(getWizardStateManager().getFirstStep(this, getStepCount()));
        FormView formView = getFormView();
        if (formView != null) {
            // The first step is shown with the form marked unmodified.
            formView.setModified(false);
        }
    }

    /**
     * Sélectionne le panneau de l'étape demandée (borné aux étapes existantes).
     *
     * @param step
     *            rang de l'étape.
     */
    protected void goToStep(int step) {
        String[] stepIds = getStepIds();
        // A negative rank becomes 0. The upper bound applies only when the steps are known.
        // Example: step 5 with 3 steps selects step 2.
        int target = Math.max(step, 0);
        if (stepIds.length > 0) {
            target = Math.min(target, stepIds.length - 1);
            getTabPanelsController().selectPanel(stepIds[target]);
        }
        // The previous step is logged before it is overwritten.
        LOGGER.debug("Assistant {} : étape {} -> {}", getName(), currentStep, target);
        // The rank is kept even when no panel could be selected, so getCurrentStep returns it
        // until the panels are bound.
        currentStep = target;
    }

    /**
     * @return les identifiants des panneaux d'étapes, dans l'ordre ; vide si les panneaux ne sont pas liés à la vue.
     */
    protected String[] getStepIds() {
        TabPanelsView tabPanelsView = getStepPanelsView();
        if (tabPanelsView == null) {
            // An empty array rather than null, so callers can use length directly.
            return new String[0];
        }
        String[] ids = tabPanelsView.getPanelIds();
        return ids != null ? ids : new String[0];
    }

    private int getSelectedStepIndex() {
        TabPanelsView tabPanelsView = getStepPanelsView();
        // -1 means "unknown"; getCurrentStep then keeps its cached value.
        if (tabPanelsView == null || !tabPanelsView.canSelectTabbedPanel()) {
            return -1;
        }
        String selected = tabPanelsView.getSelectedPanel();
        String[] ids = getStepIds();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(selected)) {
                return i;
            }
        }
        return -1;
    }

    private TabPanelsView getStepPanelsView() {
        // No child controllers yet means there is no step panel controller to ask.
        if (getControllers() == null) {
            return null;
        }
        TabPanelsController tabPanelsController = getTabPanelsController();
        return tabPanelsController != null ? tabPanelsController.getTabPanelsView() : null;
    }
}

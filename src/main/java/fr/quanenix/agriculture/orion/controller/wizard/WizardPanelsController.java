package fr.quanenix.agriculture.orion.controller.wizard;

import fr.quanenix.agriculture.orion.controller.tab.TabPanelsController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.view.TabPanelsView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contrôleur de panneaux d'un assistant générique (composant {@code orion:wizardPanels}).
 * <p>
 * C'est le contrôleur de panneaux créé par défaut pour ce composant (nommé d'après le contrôleur conteneur suivi de
 * "TabPanelsCtrl") : chaque panneau est une étape, l'étape courante est le panneau sélectionné. Il parcourt les étapes
 * sur "next step", "save and next step" et "previous step", selon le {@link WizardStateManager} (par défaut dans
 * l'ordre), et revient à la première étape à l'initialisation et sur "save and new" et "save and next".
 */
public class WizardPanelsController extends TabPanelsController implements WizardControllerInterface {

    private static final Logger LOGGER = LoggerFactory.getLogger(WizardPanelsController.class);

    /**
     * Enchaînement par défaut : étapes dans l'ordre.
     */
    private static final WizardStateManager DEFAULT_STATE_MANAGER = new WizardStateManager();

    /**
     * Rang de l'étape courante.
     */
    private int currentStep;

    /**
     * Gestionnaire de l'enchaînement des étapes (null : défaut).
     */
    private WizardStateManager wizardStateManager;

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
     * @return le rang du panneau sélectionné, ou celui de la dernière étape demandée si les panneaux ne sont pas encore
     *         liés à la vue.
     */
    @Override
    public int getCurrentStep() {
        TabPanelsView tabPanelsView = getTabPanelsView();
        // The cached step changes only when the selected panel matches a step id. Otherwise the
        // last requested step is kept.
        if (tabPanelsView != null && tabPanelsView.canSelectTabbedPanel()) {
            String selected = tabPanelsView.getSelectedPanel();
            String[] ids = getStepIds();
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].equals(selected)) {
                    currentStep = i;
                    break;
                }
            }
        }
        return currentStep;
    }

    /**
     * @return le nombre d'étapes, 0 s'il n'est pas connu.
     */
    public int getStepCount() {
        return getStepIds().length;
    }

    @Override
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        super.processControllerEvent(controllerEvent);

        // Handled after the inherited "select panel" processing.
        String type = controllerEvent.getType();
        if (Events.WIZARD_NEXT_STEP.equals(type) || Events.WIZARD_SAVE_AND_NEXT_STEP.equals(type)) {
            goToStep(getWizardStateManager().getNextStep(this, getCurrentStep(), getStepCount()));

        } else if (Events.WIZARD_PREVIOUS_STEP.equals(type)) {
            goToStep(getWizardStateManager().getPreviousStep(this, getCurrentStep(), getStepCount()));

        } else if (Events.WIZARD_SAVE_AND_NEW.equals(type) || Events.WIZARD_SAVE_AND_NEXT.equals(type)) {
            // Both events only return to the first step; this controller keeps no list of objects.
            goToStep(getWizardStateManager().getFirstStep(this, getStepCount()));
        }
    }

    /**
     * Initialisation des panneaux puis retour à la première étape.
     */
    @Override
    protected void initialize() throws Exception {
        super.initialize();
        // The first step is selected after the panels are initialized. If they are not yet bound,
        // selectPanel stores it as the last selected panel.
        goToStep(getWizardStateManager().getFirstStep(this, getStepCount()));
    }

    /**
     * Sélectionne le panneau de l'étape demandée (borné aux étapes existantes).
     *
     * @param step
     *            rang de l'étape.
     */
    protected void goToStep(int step) {
        String[] stepIds = getStepIds();
        // Negative ranks become 0. The upper bound applies only when the steps are known. Example:
        // step 4 with 3 steps selects step 2.
        int target = Math.max(step, 0);
        if (stepIds.length > 0) {
            target = Math.min(target, stepIds.length - 1);
            selectPanel(stepIds[target]);
        }
        LOGGER.debug("Assistant {} : étape {} -> {}", getName(), currentStep, target);
        // The rank is stored even with no panels, so getCurrentStep returns it until they are
        // bound.
        currentStep = target;
    }

    /**
     * @return les identifiants des panneaux d'étapes, dans l'ordre ; vide si les panneaux ne sont pas liés à la vue.
     */
    protected String[] getStepIds() {
        TabPanelsView tabPanelsView = getTabPanelsView();
        if (tabPanelsView == null) {
            return new String[0];
        }
        String[] ids = tabPanelsView.getPanelIds();
        return ids != null ? ids : new String[0];
    }
}

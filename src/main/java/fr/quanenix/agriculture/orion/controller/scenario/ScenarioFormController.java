package fr.quanenix.agriculture.orion.controller.scenario;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.Model;
import fr.quanenix.agriculture.orion.controller.AbstractQueryFormController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.helper.ScenarioHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.model.PreferenceModelObject;
import fr.quanenix.agriculture.orion.model.PreferenceableFormModel;
import fr.quanenix.agriculture.orion.model.ScenarioModel;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.SubQuery;
import fr.quanenix.agriculture.orion.rule.RuleException;
import fr.quanenix.agriculture.orion.scenario.Scenario;
import fr.quanenix.agriculture.orion.scenario.ScenarioItem;
import fr.quanenix.agriculture.orion.scenario.ScenarioItemQueryPreference;
import fr.quanenix.agriculture.orion.scenario.ScenarioItemScenario;
import fr.quanenix.agriculture.orion.scenario.ScenarioService;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contrôleur d'un formulaire de scénario.
 * <p>
 * Un scénario combine des requêtes enregistrées et d'autres scénarios ({@link ScenarioItem}) par des jonctions
 * (union, intersection, conjonction, disjonction) ; l'expression de la requête du formulaire est construite depuis ces
 * éléments ({@link ScenarioHelper#buildExpressionTree(List)}), et non depuis la vue. Le modèle {@link ScenarioModel}
 * ({@code scenarioModel}) porte les éléments et la partie « préférence » ({@code scenarioModel.preferenceObject}).
 * <p>
 * Les scénarios sont lus et enregistrés par le {@link ScenarioService} (propriété {@code scenarioService}, sinon le bean
 * du noyau nommé d'après l'interface). Outre les événements des formulaires de requête, le contrôleur traite
 * "SCENARIO_DUPLICATE_FROM_VIEW" (copie du scénario sous le nom saisi) et "SET_HIDDEN_SCENARIO" (scénario masqué ou
 * affiché pour l'utilisateur : la cible, sinon le scénario sélectionné, sinon celui du nom saisi, qu'un scénario masqué
 * n'étant plus proposé par la vue ne peut plus y être sélectionné).
 */
public class ScenarioFormController extends AbstractQueryFormController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScenarioFormController.class);

    /**
     * Modèle du formulaire.
     */
    private ScenarioModel scenarioModel;

    /**
     * Service des scénarios.
     */
    @Inject
    private ScenarioService scenarioService;

    /**
     * @return le modèle du formulaire, créé si besoin.
     */
    public ScenarioModel getScenarioModel() {
        if (scenarioModel == null) {
            scenarioModel = (ScenarioModel) createModel();
        }
        return scenarioModel;
    }

    /**
     * @param scenarioModel
     *            le modèle du formulaire.
     */
    public void setScenarioModel(ScenarioModel scenarioModel) {
        this.scenarioModel = scenarioModel;
    }

    @Override
    public Model getModel() {
        // Unlike getScenarioModel this creates nothing and returns null until a model is set or
        // getScenarioModel is called.
        return scenarioModel;
    }

    @Override
    public void setModel(Model model) {
        // Any model that is not a ScenarioModel throws ClassCastException.
        this.scenarioModel = (ScenarioModel) model;
    }

    /**
     * @return le service des scénarios.
     */
    public ScenarioService getScenarioService() {
        return scenarioService;
    }

    /**
     * @param scenarioService
     *            le service des scénarios.
     */
    public void setScenarioService(ScenarioService scenarioService) {
        this.scenarioService = scenarioService;
    }

    /**
     * Les éléments du formulaire sont liés au modèle du scénario.
     */
    @Override
    public BindingExpressionBuffer getModelBindingExpression() {
        if (bindingExpressionBuffer == null) {
            bindingExpressionBuffer = new BindingExpressionBuffer();
            bindingExpressionBuffer.addElement(getName());
            bindingExpressionBuffer.addElement("scenarioModel");
        }
        return bindingExpressionBuffer;
    }

    // ------------------------------------------------------------------------
    // Expression et requête
    // ------------------------------------------------------------------------

    /**
     * @return l'expression combinant les éléments du scénario, null si le scénario n'a aucun élément ; un élément sans
     *         requête ni scénario choisi provoque une {@link NullPointerException}.
     */
    public Expression getExpression() {
        // Uses every item, including incomplete ones, unlike updateQueryFromView, which filters
        // them out.
        return ScenarioHelper.buildExpressionTree(getScenarioModel().getScenarioItems());
    }

    /**
     * @return une requête vierge sur la classe métier, qui garde les tris choisis par l'utilisateur.
     */
    public Query getQueryInitialized() {
        // A fresh query that keeps only the user orders; the current expression is dropped.
        Query initialized = createQuery();
        Query current = getQuery();
        initialized.getUserOrders().addAll(current.getUserOrders());
        return initialized;
    }

    /**
     * La requête est construite depuis les éléments du scénario qui désignent une requête ou un scénario ; la vue ne
     * fournit pas d'expression.
     */
    @Override
    protected void updateQueryFromView() throws Exception {
        List<ScenarioItem> completeItems = new ArrayList<ScenarioItem>();
        for (ScenarioItem scenarioItem : getScenarioModel().getScenarioItems()) {
            // Items with no chosen entity are skipped, so a form still being edited builds a query
            // from its complete items only.
            if (scenarioItem.getScenarioEntity() != null) {
                completeItems.add(scenarioItem);
            }
        }
        updateQueryFromExpression(ScenarioHelper.buildExpressionTree(completeItems));
        // Comes after the query is replaced, so it works on the new query.
        updateUserOrdersFromView();
    }

    /**
     * Comme {@code ExecuteScenarioAction} : une sous-requête devient la requête, toute autre expression est posée sur
     * une requête vierge.
     */
    protected void updateQueryFromExpression(Expression expression) {
        // A null expression falls to the else branch and gives a blank query with a null
        // expression.
        if (expression instanceof SubQuery) {
            setQuery(new Query((SubQuery) expression));
        } else {
            Query initialized = getQueryInitialized();
            initialized.setExpression(expression);
            setQuery(initialized);
        }
    }

    // ------------------------------------------------------------------------
    // Événements propres au scénario
    // ------------------------------------------------------------------------

    @Override
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        super.processControllerEvent(controllerEvent);

        String type = controllerEvent.getType();
        Object target = controllerEvent.getTarget();

        if (Events.SCENARIO_DUPLICATE_FROM_VIEW.equals(type)) {
            Scenario duplicate = duplicateScenario(target);
            // Only a non-null copy is announced as a saved preference.
            if (duplicate != null) {
                firePreferenceSaved(duplicate);
            }

        } else if (Events.SET_HIDDEN_SCENARIO.equals(type)) {
            // The target scenario comes first, then the current selection, then a lookup by the
            // entered name; if all are null, a RuleException with the "select one item" message is
            // thrown.
            Scenario scenario = target instanceof Scenario ? (Scenario) target : getCurrentScenario();
            if (scenario == null) {
                // un scénario masqué n'est plus parmi ceux que la vue propose : celui du nom saisi
                scenario = findScenarioNamedInForm();
            }
            if (scenario == null) {
                throw selectOneScenario();
            }
            getRequiredService().setHiddenOrVisibleScenarioForCurrentUser(scenario);
            // The scenario just hidden or shown becomes the selected one.
            getScenarioModel().getPreferenceObject().setCurrentSelectedObject(scenario);
        }
    }

    /**
     * Copie un scénario : le scénario cible s'il en est un, sinon celui du formulaire (ses éléments). La copie prend le
     * nom saisi (à défaut celui du scénario copié) et devient le scénario sélectionné.
     */
    protected Scenario duplicateScenario(Object target) throws Exception {
        PreferenceModelObject preferenceObject = getScenarioModel().getPreferenceObject();
        String name = preferenceObject.getPreferenceName();
        List<ScenarioItem> items;
        if (target instanceof Scenario) {
            Scenario source = (Scenario) target;
            items = source.getScenarioItems();
            // A null or blank name falls back to the name of the copied scenario.
            if (name == null || name.trim().isEmpty()) {
                name = source.getName();
            }
        } else {
            items = getScenarioModel().getScenarioItems();
            Scenario current = getCurrentScenario();
            if ((name == null || name.trim().isEmpty()) && current != null) {
                name = current.getName();
            }
        }
        LOGGER.debug("Copie du scénario {} du formulaire {}", name, getControllerId());
        // The items are copied so the duplicate shares no item instances with the source scenario
        // or the form.
        Scenario duplicate = getRequiredService().duplicateScenario(name, getControllerId(), copyItems(items));
        // The selection is set even when the service returns null, which clears it; the name is
        // updated only for a non-null copy.
        preferenceObject.setCurrentSelectedObject(duplicate);
        if (duplicate != null) {
            preferenceObject.setPreferenceName(duplicate.getName());
        }
        return duplicate;
    }

    /**
     * @return le scénario de l'utilisateur pour ce formulaire qui porte le nom saisi, ou null.
     */
    protected Scenario findScenarioNamedInForm() throws Exception {
        String name = getScenarioModel().getPreferenceObject().getPreferenceName();
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        // The lookup uses the trimmed name.
        return getRequiredService().getCurrentUserScenarioByNameAndControllerId(name.trim(), getControllerId());
    }

    /**
     * @return le scénario sélectionné dans le formulaire, ou null.
     */
    protected Scenario getCurrentScenario() {
        Object current = getScenarioModel().getPreferenceObject().getCurrentSelectedObject();
        return current instanceof Scenario ? (Scenario) current : null;
    }

    private RuleException selectOneScenario() {
        RuleReport ruleReport = new RuleReport();
        ruleReport.addMessage(new RuleMessage(Messages.getMessage("action.navigation.BusinessLinkAction.selectOneItem")));
        return new RuleException(ruleReport);
    }

    /**
     * @return des copies des éléments (même sous-classe, même entité, même jonction, même rang), détachées du scénario
     *         d'origine.
     */
    protected List<ScenarioItem> copyItems(List<ScenarioItem> items) {
        List<ScenarioItem> copies = new ArrayList<ScenarioItem>();
        if (items == null) {
            return copies;
        }
        for (ScenarioItem item : items) {
            ScenarioItem copy;
            // Subclasses are tested before the base class so each copy keeps its concrete type;
            // any other type is copied as a plain ScenarioItem.
            if (item instanceof ScenarioItemScenario) {
                copy = new ScenarioItemScenario(item);
            } else if (item instanceof ScenarioItemQueryPreference) {
                copy = new ScenarioItemQueryPreference(item);
            } else {
                copy = new ScenarioItem(item);
            }
            // Indexes are renumbered 0..n-1 in list order whatever the source indexes; for example
            // 2, 5, 9 become 0, 1, 2.
            copy.setIndex(copies.size());
            copies.add(copy);
        }
        return copies;
    }

    // ------------------------------------------------------------------------
    // Préférences (scénarios)
    // ------------------------------------------------------------------------

    @Override
    protected PreferenceableFormModel createModel() {
        return new ScenarioModel();
    }

    /**
     * Scénario vide, scénario sélectionné oublié.
     */
    @Override
    protected void initializeModel() throws Exception {
        getScenarioModel().clear();
        // The preference object is keyed by the controller id so saved scenarios belong to this
        // form.
        getScenarioModel().getPreferenceObject().setObjectId(getControllerId());
    }

    @Override
    protected Object findDefaultPreference() throws Exception {
        // Without a service there is simply no default scenario, whereas save and duplicate throw
        // through getRequiredService.
        if (scenarioService == null) {
            LOGGER.debug("Pas de service de scénarios pour le formulaire {}", getName());
            return null;
        }
        return scenarioService.getCurrentUserDefaultScenarioForControllerId(getControllerId());
    }

    /**
     * Les éléments du scénario (copiés) remplacent ceux du formulaire, dont la requête est reconstruite ; le nom du
     * scénario est repris.
     */
    @Override
    protected void applyPreference(Object preference) throws Exception {
        Scenario scenario = (Scenario) preference;
        // Copies are used so editing the form does not alter the loaded scenario's items.
        getScenarioModel().setScenarioItems(copyItems(scenario.getScenarioItems()));
        getScenarioModel().getPreferenceObject().setPreferenceName(scenario.getName());
        // The query is rebuilt from the new items right away.
        updateQueryFromView();
    }

    /**
     * Enregistre les éléments du formulaire comme scénario de l'utilisateur sous le nom saisi.
     */
    @Override
    protected Object savePreference() throws Exception {
        PreferenceModelObject preferenceObject = getScenarioModel().getPreferenceObject();
        String name = preferenceObject.getPreferenceName();
        LOGGER.debug("Enregistrement du scénario {} du formulaire {}", name, getControllerId());
        Scenario scenario = getRequiredService().saveScenario(name, getControllerId(),
                copyItems(getScenarioModel().getScenarioItems()));
        preferenceObject.setCurrentSelectedObject(scenario);
        // forceUpdate is reset once the save has been made.
        preferenceObject.setForceUpdate(Boolean.FALSE);
        return scenario;
    }

    @Override
    protected boolean isPreferenceOfThisForm(Object preference) {
        // A scenario belongs to this form when its controller id matches; getControllerId must not
        // return null here.
        return preference instanceof Scenario && getControllerId().equals(((Scenario) preference).getControllerId());
    }

    @Override
    protected void refreshPreference(Object preference) throws Exception {
        // Skipped without a service or for any object that is not a Scenario.
        if (scenarioService != null && preference instanceof Scenario) {
            scenarioService.refreshScenario((Scenario) preference);
        }
    }

    private ScenarioService getRequiredService() {
        // Operations that write or look up scenarios fail immediately when no service is set.
        if (scenarioService == null) {
            throw new IllegalStateException("No ScenarioService for scenario form controller " + getName());
        }
        return scenarioService;
    }
}

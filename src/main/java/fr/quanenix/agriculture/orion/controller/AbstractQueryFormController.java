package fr.quanenix.agriculture.orion.controller;

import fr.quanenix.agriculture.orion.Model;
import fr.quanenix.agriculture.orion.View;
import fr.quanenix.agriculture.orion.action.preference.query.ModifyQueryPreferenceAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.ControllerListener;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.model.PreferenceModelObject;
import fr.quanenix.agriculture.orion.model.PreferenceableFormModel;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Join;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.view.Constants;
import fr.quanenix.agriculture.orion.view.FormView;
import fr.quanenix.agriculture.orion.view.QueryFormView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base des contrôleurs de formulaire de requête dont l'état peut être enregistré comme préférence de l'utilisateur
 * ({@link QueryFormPreferenceController} pour les requêtes, {@code ScenarioFormController} pour les scénarios).
 * <p>
 * Le contrôleur tient un modèle {@link PreferenceableFormModel} et la {@link Query} du formulaire, qu'il transmet aux
 * listes à son écoute (la liste englobante y est inscrite par le composant de formulaire de requête). Aux événements de
 * {@link QueryFormControllerInterface} s'ajoutent :
 * <ul>
 * <li>"load and apply preference" : la préférence cible de l'événement est appliquée au formulaire ;</li>
 * <li>"save query preference from view" : l'état du formulaire est enregistré comme préférence sous le nom saisi ;
 * l'événement " query preference saved", de cible la préférence enregistrée, est alors envoyé aux contrôleurs fils
 * (liste des préférences du formulaire) et aux écouteurs.</li>
 * </ul>
 * Les préférences sont rattachées au formulaire par son identifiant {@link #getControllerId()}.
 */
public abstract class AbstractQueryFormController extends BusinessController implements QueryFormControllerInterface {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractQueryFormController.class);

    /**
     * Requête courante du formulaire.
     */
    private Query query;

    /**
     * Mode d'exécution de la requête ({@link #MODE_AUTO} si null).
     */
    private String mode;

    /**
     * Garde la requête et les critères d'un affichage du formulaire à l'autre.
     */
    private Boolean rememberQuery = Boolean.FALSE;

    /**
     * Identifiant auquel les préférences du formulaire sont rattachées (le nom du contrôleur si null).
     */
    private String controllerId;

    // ------------------------------------------------------------------------
    // Accesseurs
    // ------------------------------------------------------------------------

    /**
     * @return l'identifiant auquel les préférences du formulaire sont rattachées : celui configuré, sinon le nom du
     *         contrôleur.
     */
    public String getControllerId() {
        // The preference part receives this id in populateModel and resetQuery. Changing
        // controllerId or the name makes the form attach its preferences under another id.
        return controllerId != null ? controllerId : getName();
    }

    /**
     * @param controllerId
     *            l'identifiant auquel les préférences du formulaire sont rattachées.
     */
    public void setControllerId(String controllerId) {
        this.controllerId = controllerId;
    }

    /**
     * @return la requête courante, créée sur la classe métier si besoin.
     */
    @Override
    public Query getQuery() {
        if (query == null) {
            // Built lazily, so setQuery(null) leads to a fresh query on the next access.
            // initializeQuery reads the field directly to tell whether a query already exists.
            query = createQuery();
        }
        return query;
    }

    /**
     * @param query
     *            la nouvelle requête du formulaire.
     */
    public void setQuery(Query query) {
        this.query = query;
    }

    /**
     * @return une requête vierge sur la classe métier du contrôleur.
     */
    protected Query createQuery() {
        return new Query(getBusinessClass());
    }

    /**
     * @return le mode d'exécution de la requête.
     */
    public String getMode() {
        return mode;
    }

    @Override
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * @return vrai si la requête est exécutée dès l'initialisation du formulaire.
     */
    public boolean isAutoMode() {
        // Only MODE_MANUAL, compared ignoring case and surrounding blanks, turns auto mode off.
        // Null and any other value mean automatic.
        return mode == null || !MODE_MANUAL.equalsIgnoreCase(mode.trim());
    }

    /**
     * @return vrai si la requête est gardée d'un affichage à l'autre.
     */
    public Boolean getRememberQuery() {
        return rememberQuery;
    }

    @Override
    public void setRememberQuery(Boolean rememberQuery) {
        // Null is stored as FALSE, so rememberQuery is never null.
        this.rememberQuery = Boolean.TRUE.equals(rememberQuery);
    }

    /**
     * @return la vue du formulaire de requête, ou null si la vue n'en est pas une.
     */
    protected QueryFormView getQueryFormView() {
        View view = getView();
        return view instanceof QueryFormView ? (QueryFormView) view : null;
    }

    /**
     * @return la partie « préférence » du modèle, ou null sans modèle préférençable.
     */
    protected PreferenceModelObject getPreferenceObject() {
        Model model = getModel();
        if (model instanceof PreferenceableFormModel) {
            return ((PreferenceableFormModel) model).getPreferenceObject();
        }
        return null;
    }

    /**
     * La sélection d'un formulaire de requête est son modèle : les listes de gestion des préférences y retrouvent
     * l'identifiant du formulaire depuis la dernière transition.
     */
    @Override
    public Collection getSelection() {
        Collection selection = new ArrayList();
        Model model = getModel();
        if (model != null) {
            selection.add(model);
        }
        return selection;
    }

    // ------------------------------------------------------------------------
    // Événements
    // ------------------------------------------------------------------------

    @Override
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        // The base class handles the event first; the form-specific events below are then handled
        // as well.
        super.processControllerEvent(controllerEvent);

        String type = controllerEvent.getType();
        Object target = controllerEvent.getTarget();

        if (Events.QFC_INITIALIZE_QUERY.equals(type)) {
            initializeQuery();

        } else if (Events.QFC_UPDATE_VIEW_FROM_QUERY_IF_NEEDED.equals(type)) {
            QueryFormView queryFormView = getQueryFormView();
            if (queryFormView != null) {
                queryFormView.updateIfNeeded(getQuery());
            }

        } else if (Events.QFC_UPDATE_QUERY_FROM_VIEW.equals(type)) {
            updateQueryFromView();

        } else if (Events.QFC_UPDATE_QUERY.equals(type)) {
            // A target that is not a Query is ignored. The view is still refreshed and the current
            // query is run.
            if (target instanceof Query) {
                setQuery((Query) target);
            }
            updateViewFromQuery();
            doQuery();

        } else if (Events.QFC_RESET_QUERY.equals(type)) {
            resetQuery();

        } else if (Events.QFC_FORCE_QUERY.equals(type)) {
            // Only the user orders are taken from the view here. Expression and joins stay as they
            // were.
            updateUserOrdersFromView();
            doQuery();

        } else if (Events.QFC_LOAD_AND_APPLY_PREFERENCE.equals(type)) {
            loadAndApplyPreference(target);

        } else if (Events.QFC_SAVE_PREFERENCE_FROM_VIEW.equals(type)) {
            Object preference = savePreference();
            // Nothing is announced when nothing was saved.
            if (preference != null) {
                firePreferenceSaved(preference);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Cycle de vie
    // ------------------------------------------------------------------------

    /**
     * Initialisation du formulaire ("do initialize") : modèle, vue non modifiée.
     */
    @Override
    protected void initialize() throws Exception {
        // The model is populated before the view is initialised, so the view starts from the
        // prepared model.
        populateModel();
        View view = getView();
        if (view != null) {
            // Filling in search criteria is never treated as an unsaved change.
            view.setModified(false);
            if (view instanceof FormView) {
                view.initialize();
            }
        }
    }

    /**
     * Prépare le modèle : créé s'il manque, remis à neuf sauf si la requête est mémorisée ; l'identifiant du
     * formulaire est reporté dans la partie « préférence ».
     */
    @Override
    protected void populateModel() throws Exception {
        Model model = getModel();
        if (model == null) {
            model = createModel();
            setModel(model);
            initializeModel();
        } else if (!Boolean.TRUE.equals(rememberQuery) || model.isEmpty()) {
            initializeModel();
        }
        PreferenceModelObject preferenceObject = getPreferenceObject();
        if (preferenceObject != null) {
            // This is set on every call, after any initializeModel, so the preference part always
            // carries this form's id.
            preferenceObject.setObjectId(getControllerId());
        }
    }

    /**
     * Sortie de la vue : un formulaire de requête n'a rien à enregistrer, les contrôleurs fils sont prévenus.
     */
    @Override
    protected void exit() throws Exception {
        View view = getView();
        if (view != null) {
            view.setModified(false);
        }
        dispatchEventToChildren(new ControllerEvent(this, Events.EXITING_VIEW, null));
    }

    /**
     * Rafraîchissement ("do refresh") : la préférence sélectionnée est relue, la vue resynchronisée et les contrôleurs
     * fils (liste des préférences du formulaire) rechargés.
     */
    @Override
    protected void refresh() throws Exception {
        PreferenceModelObject preferenceObject = getPreferenceObject();
        if (preferenceObject != null && preferenceObject.getCurrentSelectedObject() != null) {
            // The selected preference is reread before the view is resynchronised, so the view
            // reflects the stored version.
            refreshPreference(preferenceObject.getCurrentSelectedObject());
        }
        QueryFormView queryFormView = getQueryFormView();
        if (queryFormView != null) {
            queryFormView.updateIfNeeded(getQuery());
        }
        dispatchEventToChildren(new ControllerEvent(this, Events.DO_REFRESH, null));
    }

    // ------------------------------------------------------------------------
    // Requête
    // ------------------------------------------------------------------------

    /**
     * "initialize qfc query" : une préférence de ce formulaire choisie pour être modifiée
     * ({@link #takePreferenceToModify()}) lui est appliquée ; sinon la requête mémorisée est rendue à la vue ; sinon une
     * requête est construite depuis les valeurs initiales de la vue et la préférence par défaut de l'utilisateur lui est
     * appliquée. En mode automatique la requête est ensuite exécutée.
     */
    protected void initializeQuery() throws Exception {
        Object toModify = takePreferenceToModify();
        if (toModify != null) {
            LOGGER.debug("Préférence {} à modifier appliquée au formulaire {}", toModify, getName());
            // A preference being modified takes priority over a remembered query.
            query = createQuery();
            // The query is rebuilt from the view's initial values first. The preference is then
            // applied on top of them.
            updateQueryFromView();
            loadAndApplyPreference(toModify);
        } else if (Boolean.TRUE.equals(rememberQuery) && query != null) {
            LOGGER.debug("Requête mémorisée rendue au formulaire {}", getName());
            updateViewFromQuery();
        } else {
            query = createQuery();
            updateQueryFromView();
            Object defaultPreference = findDefaultPreference();
            if (defaultPreference != null) {
                LOGGER.debug("Préférence par défaut {} appliquée au formulaire {}", defaultPreference, getName());
                loadAndApplyPreference(defaultPreference);
            }
        }
        // Auto mode runs the query after whichever branch was taken.
        if (isAutoMode()) {
            doQuery();
        }
    }

    /**
     * @return la préférence de ce formulaire choisie pour être modifiée dans une liste de gestion des préférences
     *         (rangée dans la table de la session sous {@link Constants#PREF_MODIFY_MAP_KEY} par
     *         {@code BackToModifyPreferenceAction}, ou sous {@link ModifyQueryPreferenceAction#KEY__QUERY_PREF_TO_APPLY}),
     *         retirée de la table ; null s'il n'y en a pas
     */
    protected Object takePreferenceToModify() {
        ApplicationSession session = getApplicationSession();
        Map map = session == null ? null : session.getMap();
        if (map != null) {
            // Keys are tried in this order. Only the first preference that belongs to this form is
            // removed; a preference of another form stays in the map for that form.
            String[] keys = {Constants.PREF_MODIFY_MAP_KEY, ModifyQueryPreferenceAction.KEY__QUERY_PREF_TO_APPLY};
            for (String key : keys) {
                Object preference = map.get(key);
                if (preference != null && isPreferenceOfThisForm(preference)) {
                    map.remove(key);
                    return preference;
                }
            }
        }
        return null;
    }

    /**
     * @return vrai si la préférence est une préférence de ce formulaire (à redéfinir : faux par défaut)
     */
    protected boolean isPreferenceOfThisForm(Object preference) {
        // Unless a subclass overrides this, takePreferenceToModify never returns a preference.
        return false;
    }

    /**
     * "update query from view" : l'expression, les jointures et les tris choisis dans la vue sont recopiés dans la
     * requête.
     */
    protected void updateQueryFromView() throws Exception {
        QueryFormView queryFormView = getQueryFormView();
        if (queryFormView == null) {
            return;
        }
        Query currentQuery = getQuery();
        Expression expression = queryFormView.getExpression();
        // The expression is copied even when null, which clears the query's criteria.
        currentQuery.setExpression(expression);
        List<Join> joins = queryFormView.getJoins();
        if (joins != null) {
            // Null joins from the view keep the query's joins. A copy is stored so the view's list
            // and the query's list stay separate.
            currentQuery.setJoins(new ArrayList<Join>(joins));
        }
        updateUserOrdersFromView();
    }

    /**
     * Les tris choisis par l'utilisateur dans la vue remplacent ceux de la requête.
     */
    protected void updateUserOrdersFromView() {
        QueryFormView queryFormView = getQueryFormView();
        if (queryFormView != null) {
            List<Order> userOrders = queryFormView.getUserOrders();
            if (userOrders != null) {
                List<Order> queryUserOrders = getQuery().getUserOrders();
                // The contents are replaced in place, keeping the same list instance. A null list
                // from the view keeps the current orders, while an empty list clears them.
                queryUserOrders.clear();
                queryUserOrders.addAll(userOrders);
            }
        }
    }

    /**
     * La vue est mise à jour pour refléter la requête courante.
     */
    protected void updateViewFromQuery() {
        QueryFormView queryFormView = getQueryFormView();
        if (queryFormView != null) {
            queryFormView.update(getQuery());
        }
    }

    /**
     * "reset qfc query" : vue, modèle et requête sont remis à zéro ; la préférence sélectionnée est oubliée.
     */
    protected void resetQuery() throws Exception {
        QueryFormView queryFormView = getQueryFormView();
        if (queryFormView != null) {
            queryFormView.reset();
        }
        initializeModel();
        PreferenceModelObject preferenceObject = getPreferenceObject();
        if (preferenceObject != null) {
            preferenceObject.clear();
            // The id is set again after clear so the preference part stays attached to this form.
            preferenceObject.setObjectId(getControllerId());
        }
        query = createQuery();
    }

    /**
     * Exécute la requête : chaque liste à l'écoute reçoit une copie de la requête (complétée de ses propres tris fixés)
     * puis l'événement "do query" qui la porte ; les autres écouteurs reçoivent l'événement seul.
     */
    protected void doQuery() throws Exception {
        Collection listeners = getControllerListeners();
        if (listeners == null) {
            return;
        }
        // Iterating over a copy lets listeners register or unregister during dispatch without
        // breaking the loop.
        for (Object listener : new ArrayList<Object>(listeners)) {
            if (listener == this) {
                // Skipping the form itself avoids it receiving its own query.
                continue;
            }
            // Each listener gets its own copy, so the orders a list adds stay out of the form's
            // query and out of other lists.
            Query listenerQuery = copyQuery(getQuery());
            if (listener instanceof ListController) {
                ListController listController = (ListController) listener;
                Query previousQuery = listController.getQuery();
                if (previousQuery != null) {
                    for (Order order : previousQuery.getOrders()) {
                        // The list's previous orders are appended after the form's orders, and
                        // duplicates (by equals) are skipped.
                        if (!listenerQuery.getOrders().contains(order)) {
                            listenerQuery.getOrders().add(order);
                        }
                    }
                }
                listController.setQuery(listenerQuery);
            }
            // A ListController that is not a ControllerListener gets the query but no "do query"
            // event.
            if (listener instanceof ControllerListener) {
                LOGGER.debug("Requête du formulaire {} transmise à {}", getName(), listener);
                ((ControllerListener) listener)
                        .processControllerEvent(new ControllerEvent(this, Events.DO_QUERY, listenerQuery));
            }
        }
    }

    /**
     * @return une copie de la requête (nouvelles listes de jointures et de tris, expression partagée).
     */
    protected Query copyQuery(Query source) {
        // A source without a class falls back to the controller's business class.
        Query copy = new Query(source.getClazz() != null ? source.getClazz() : getBusinessClass());
        // The expression object is shared by the source and every copy. Joins and orders get new
        // lists holding the same elements.
        copy.setExpression(source.getExpression());
        copy.setDistinct(source.isDistinct());
        copy.setJoins(new ArrayList<Join>(source.getJoins()));
        copy.getOrders().addAll(source.getOrders());
        copy.getUserOrders().addAll(source.getUserOrders());
        return copy;
    }

    // ------------------------------------------------------------------------
    // Préférences
    // ------------------------------------------------------------------------

    /**
     * "load and apply preference" : la préférence est appliquée au formulaire et devient la préférence sélectionnée.
     *
     * @param preference
     *            la préférence à appliquer ; sans préférence, rien n'est fait.
     */
    protected void loadAndApplyPreference(Object preference) throws Exception {
        // A null preference leaves the selected preference unchanged.
        if (preference == null) {
            LOGGER.debug("Aucune préférence à appliquer au formulaire {}", getName());
            return;
        }
        applyPreference(preference);
        PreferenceModelObject preferenceObject = getPreferenceObject();
        if (preferenceObject != null) {
            preferenceObject.setCurrentSelectedObject(preference);
            // This is cleared once the preference has been applied.
            preferenceObject.setForceUpdate(Boolean.FALSE);
        }
    }

    /**
     * Envoie " query preference saved" (cible : la préférence enregistrée) aux contrôleurs fils et aux écouteurs.
     */
    protected void firePreferenceSaved(Object preference) throws Exception {
        ControllerEvent savedEvent = new ControllerEvent(this, Events.QFC_PREFERENCE_SAVED, preference);
        // Child controllers (the form's preference list) are notified before the listeners.
        dispatchEventToChildren(savedEvent);
        fireControllerEvent(savedEvent);
    }

    // ------------------------------------------------------------------------
    // Propre à chaque type de formulaire
    // ------------------------------------------------------------------------

    /**
     * @return un nouveau modèle pour ce formulaire.
     */
    protected abstract PreferenceableFormModel createModel();

    /**
     * Remet à neuf le contenu du modèle (critères, éléments de scénario).
     */
    protected abstract void initializeModel() throws Exception;

    /**
     * @return la préférence par défaut de l'utilisateur pour ce formulaire, ou null.
     */
    protected abstract Object findDefaultPreference() throws Exception;

    /**
     * Applique une préférence au modèle, à la requête et à la vue.
     */
    protected abstract void applyPreference(Object preference) throws Exception;

    /**
     * Enregistre l'état du formulaire comme préférence sous le nom saisi.
     *
     * @return la préférence enregistrée.
     */
    protected abstract Object savePreference() throws Exception;

    /**
     * Relit une préférence depuis le stockage.
     */
    protected abstract void refreshPreference(Object preference) throws Exception;
}

package fr.quanenix.agriculture.orion.controller.form;

import fr.quanenix.agriculture.orion.View;
import fr.quanenix.agriculture.orion.controller.QueryFormControllerInterface;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.ControllerListener;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.model.FormModel;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Join;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.view.QueryFormView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contrôleur d'un formulaire de requête simple, sans préférences.
 * <p>
 * C'est un formulaire dont l'objet ({@code formModel.object}) est l'objet critère : une instance vierge de la classe
 * métier, jamais enregistrée, qui reçoit les valeurs saisies. La {@link Query} du formulaire est construite depuis sa
 * vue ({@link QueryFormView}) et transmise aux listes à son écoute (la liste englobante y est inscrite par le composant
 * de formulaire de requête) avec l'événement "do query". Les événements traités sont ceux de
 * {@link QueryFormControllerInterface}.
 */
public class QueryFormController extends FormController implements QueryFormControllerInterface {

    private static final Logger LOGGER = LoggerFactory.getLogger(QueryFormController.class);

    /**
     * Identifiant du composant de formulaire de requête lié à ce contrôleur.
     */
    private String id;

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

    // ------------------------------------------------------------------------
    // Accesseurs
    // ------------------------------------------------------------------------

    /**
     * @return l'identifiant du composant de formulaire de requête lié à ce contrôleur.
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            l'identifiant du composant de formulaire de requête lié à ce contrôleur.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return la requête courante, créée sur la classe métier si besoin.
     */
    @Override
    public Query getQuery() {
        if (query == null) {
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
        // Only a mode equal to MODE_MANUAL, ignoring case and surrounding spaces, turns auto mode
        // off. Null or any other value counts as auto.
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
        // Null becomes FALSE, so the getter never returns null.
        this.rememberQuery = Boolean.TRUE.equals(rememberQuery);
    }

    /**
     * @return la vue du formulaire de requête, ou null si la vue n'en est pas une.
     */
    protected QueryFormView getQueryFormView() {
        View view = getView();
        return view instanceof QueryFormView ? (QueryFormView) view : null;
    }

    // ------------------------------------------------------------------------
    // Événements
    // ------------------------------------------------------------------------

    @Override
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        // FormController handling, including "do initialize", runs before the query events below.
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
            // A target that is not a Query keeps the current query, which is still pushed to the
            // view and run.
            if (target instanceof Query) {
                setQuery((Query) target);
            }
            updateViewFromQuery();
            doQuery();

        } else if (Events.QFC_RESET_QUERY.equals(type)) {
            resetQuery();

        } else if (Events.QFC_FORCE_QUERY.equals(type)) {
            // Only the user sorts are taken from the view; the expression and joins stay as they
            // were.
            updateUserOrdersFromView();
            doQuery();
        }
    }

    // ------------------------------------------------------------------------
    // Cycle de vie : l'objet du formulaire est un objet critère
    // ------------------------------------------------------------------------

    /**
     * L'objet du formulaire est un objet critère vierge, sauf si la requête est mémorisée.
     */
    @Override
    protected void populateModel() throws Exception {
        FormModel formModel = getFormModel();
        if (formModel == null) {
            formModel = new FormModel();
            setFormModel(formModel);
        }
        Object criteria = formModel.getObject();
        // The previous criteria object survives only when rememberQuery is true and one already
        // exists.
        if (criteria == null || !Boolean.TRUE.equals(rememberQuery)) {
            criteria = createCriteriaObject();
            formModel.setObject(criteria);
        }
    }

    /**
     * Un objet critère est une instance vierge de la classe métier, sans passer par le DAO.
     */
    @Override
    protected Object createBusiness(Object object) throws Exception {
        return createCriteriaObject();
    }

    /**
     * @return une instance vierge de la classe métier, qui reçoit les valeurs saisies comme critères.
     */
    protected Object createCriteriaObject() throws Exception {
        Class businessClass = getBusinessClass();
        if (businessClass == null) {
            return null;
        }
        // The business class needs a no-argument constructor accessible from here.
        return businessClass.getDeclaredConstructor().newInstance();
    }

    /**
     * Quitter un formulaire de requête ne demande pas de confirmation : les critères ne s'enregistrent pas.
     */
    @Override
    protected void exit() throws Exception {
        // Unlike FormController, exit never asks for confirmation and never reloads the object.
        if (getView() != null) {
            getView().setModified(false);
        }
        dispatchEventToChildren(new ControllerEvent(this, Events.EXITING_VIEW, null));
    }

    /**
     * Les critères ne sont jamais enregistrés.
     */
    @Override
    protected void save() throws Exception {
        LOGGER.debug("Formulaire de requête {} : les critères ne sont pas enregistrés", getName());
        if (getView() != null) {
            getView().setModified(false);
        }
    }

    /**
     * Les critères ne sont jamais enregistrés.
     */
    @Override
    protected void saveAll() throws Exception {
        save();
    }

    /**
     * Un objet critère n'est pas persistant : il est remplacé par un objet vierge.
     */
    @Override
    protected void delete() throws Exception {
        getFormModel().setObject(createCriteriaObject());
        if (getView() != null) {
            getView().setModified(false);
        }
    }

    /**
     * Un objet critère n'est pas persistant : seule la vue est resynchronisée avec la requête.
     */
    @Override
    protected void refresh() throws Exception {
        QueryFormView queryFormView = getQueryFormView();
        if (queryFormView != null) {
            queryFormView.updateIfNeeded(getQuery());
        }
    }

    // ------------------------------------------------------------------------
    // Requête
    // ------------------------------------------------------------------------

    /**
     * "initialize qfc query" : la requête mémorisée est rendue à la vue ; sinon une requête est construite depuis les
     * valeurs initiales de la vue. En mode automatique la requête est ensuite exécutée.
     */
    protected void initializeQuery() throws Exception {
        // A remembered query is reused only when one already exists. Otherwise a fresh query is
        // filled from the view.
        if (Boolean.TRUE.equals(rememberQuery) && query != null) {
            LOGGER.debug("Requête mémorisée rendue au formulaire {} ({})", getName(), id);
            updateViewFromQuery();
        } else {
            query = createQuery();
            updateQueryFromView();
        }
        if (isAutoMode()) {
            doQuery();
        }
    }

    /**
     * "update query from view" : l'expression, les jointures et les tris choisis dans la vue sont recopiés dans la
     * requête.
     */
    protected void updateQueryFromView() {
        QueryFormView queryFormView = getQueryFormView();
        if (queryFormView == null) {
            return;
        }
        Query currentQuery = getQuery();
        Expression expression = queryFormView.getExpression();
        currentQuery.setExpression(expression);
        List<Join> joins = queryFormView.getJoins();
        // Null joins from the view leave the query's previous joins in place.
        if (joins != null) {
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
            // Replaced in place in the query's own list. Null from the view leaves the current
            // user sorts.
            if (userOrders != null) {
                List<Order> queryUserOrders = getQuery().getUserOrders();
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
     * "reset qfc query" : vue, objet critère et requête sont remis à zéro.
     */
    protected void resetQuery() throws Exception {
        QueryFormView queryFormView = getQueryFormView();
        if (queryFormView != null) {
            queryFormView.reset();
        }
        getFormModel().setObject(createCriteriaObject());
        // The new query is not run; no listener is told of the reset.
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
        // Iterating over a copy lets listeners register or unregister during dispatch.
        for (Object listener : new ArrayList<Object>(listeners)) {
            if (listener == this) {
                continue;
            }
            // Each listener gets its own copy, so sorts appended for one list do not reach the
            // others.
            Query listenerQuery = copyQuery(getQuery());
            if (listener instanceof ListController) {
                ListController listController = (ListController) listener;
                Query previousQuery = listController.getQuery();
                if (previousQuery != null) {
                    // The list's fixed sorts are appended after the form's, skipping equal ones.
                    // For example, form sorts [name] and list sorts [name, date] give [name,
                    // date].
                    for (Order order : previousQuery.getOrders()) {
                        if (!listenerQuery.getOrders().contains(order)) {
                            listenerQuery.getOrders().add(order);
                        }
                    }
                }
                listController.setQuery(listenerQuery);
            }
            // A ListController that is not a ControllerListener gets the new query but no event.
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
        // Falls back to the business class when the source query has no class.
        Query copy = new Query(source.getClazz() != null ? source.getClazz() : getBusinessClass());
        // The expression is shared: changing it in one copy changes it in every copy and in the
        // source.
        copy.setExpression(source.getExpression());
        copy.setDistinct(source.isDistinct());
        copy.setJoins(new ArrayList<Join>(source.getJoins()));
        copy.getOrders().addAll(source.getOrders());
        copy.getUserOrders().addAll(source.getUserOrders());
        return copy;
    }
}

package fr.quanenix.agriculture.orion.controller.list;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.Model;
import fr.quanenix.agriculture.orion.View;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.controller.AssignmentDatas;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.dao.BusinessDAO;
import fr.quanenix.agriculture.orion.datatransfer.Transfer;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.Events;
import fr.quanenix.agriculture.orion.model.ListModel;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.ListView;
import fr.quanenix.agriculture.orion.view.ScrollableView;
import fr.quanenix.agriculture.orion.view.ViewNotAvailableException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contrôleur d'une liste d'objets métier.
 * <p>
 * La liste est chargée par le DAO du contrôleur ({@link #loadEntities(Stack)}) avec sa {@link Query} : la requête porte
 * la classe métier, l'expression de recherche (posée par un formulaire de requête, événement "do query") et les tris
 * (posés par la vue) ; le DAO la fait traduire en requête de la persistance. {@link #setMaxObjects(Integer)} borne le
 * nombre d'objets chargés, {@link #setCacheable(Boolean)} autorise le cache de requêtes, et une liste sensible au
 * contexte ({@link #setContextSensitive(Boolean)}) reçoit la pile des objets courants de la navigation (les parents de
 * la recherche). Le découpage en pages est celui de la vue ({@link ScrollableView}) : le modèle tient tous les objets
 * chargés.
 * <p>
 * La sélection est lue dans la vue (lignes cochées, à défaut ligne où l'action a été déclenchée) ; une sélection posée
 * par programme ({@link #setSelection(Collection)}, {@link #forceSelection(List)}, "inspect object") est gardée tant
 * que la vue n'en indique pas d'autre. Avec {@link #setKeepSelection(boolean)}, la sélection survit au rechargement de
 * la liste.
 * <p>
 * Événements propres (en plus de ceux de {@link fr.quanenix.agriculture.orion.controller.BaseController}) :
 * <ul>
 * <li>"do query" (d'un formulaire de requête, cible : la requête) : la liste est rechargée, la vue revient à la
 * première page, puis "queried" est annoncé ; "do filter" de même, suivi de "filtered" ;</li>
 * <li>"model updated" venu de la vue de la liste : relayé vers le haut ;</li>
 * <li>"object saved" / "object deleted" d'une fiche fille : la liste est rechargée.</li>
 * </ul>
 */
public class ListController extends BusinessController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ListController.class);

    /** Modèle de la liste (celui de la vue, injecté par la configuration ; à défaut un modèle en mémoire). */
    protected ListModel listModel = new DefaultListModel();

    /** Requête de chargement de la liste (créée sur la classe métier si besoin). */
    private Query query;

    /** Nombre maximal d'objets chargés ; null : pas de limite. */
    private Integer maxObjects;

    /** Autorise le cache de la requête de chargement. */
    private Boolean cacheable = Boolean.FALSE;

    /** La recherche reçoit la pile des objets courants de la navigation. */
    private Boolean contextSensitive = Boolean.TRUE;

    /** Garder la sélection lors du rechargement de la liste. */
    private boolean keepSelection;

    /** Vrai si la sélection mémorisée a été lue dans la vue. */
    private boolean selectionFromView;

    // ------------------------------------------------------------------------
    // Modèle, vue, requête
    // ------------------------------------------------------------------------

    /**
     * @return le modèle de la liste, jamais null.
     */
    public ListModel getListModel() {
        // Never null: a missing model is replaced by a new in-memory one.
        if (listModel == null) {
            listModel = new DefaultListModel();
        }
        return listModel;
    }

    /**
     * @param listModel
     *            le modèle de la liste (celui de la couche de vue).
     */
    public void setListModel(ListModel listModel) {
        this.listModel = listModel;
    }

    @Override
    public Model getModel() {
        return getListModel();
    }

    @Override
    public void setModel(Model model) {
        // Null is accepted; getListModel then falls back to a new in-memory model.
        if (model != null && !(model instanceof ListModel)) {
            throw new IllegalArgumentException("Le modèle d'une liste doit être un " + ListModel.class.getName()
                    + " : " + model.getClass().getName());
        }
        this.listModel = (ListModel) model;
    }

    /**
     * @return l'expression de liaison du modèle dans la vue : {@code #{<nom>.listModel}}.
     */
    @Override
    public BindingExpressionBuffer getModelBindingExpression() {
        // Built once from the name at the first call; a later change of name does not show in it.
        if (bindingExpressionBuffer == null) {
            bindingExpressionBuffer = new BindingExpressionBuffer();
            bindingExpressionBuffer.addElement(getName());
            bindingExpressionBuffer.addElement("listModel");
        }
        return bindingExpressionBuffer;
    }

    /**
     * @return la vue de la liste, null si la vue n'en est pas une.
     */
    public ListView getListView() {
        View view = getView();
        return view instanceof ListView ? (ListView) view : null;
    }

    /**
     * @return la requête de chargement, null tant qu'aucune n'a été posée.
     */
    public Query getQuery() {
        return query;
    }

    /**
     * @param query
     *            la requête de chargement de la liste.
     */
    public void setQuery(Query query) {
        this.query = query;
    }

    /**
     * @return une requête vierge sur la classe métier du contrôleur.
     */
    public Query createQuery() {
        return new Query(getBusinessClass());
    }

    public Integer getMaxObjects() {
        return maxObjects;
    }

    /**
     * @param maxObjects
     *            nombre maximal d'objets chargés, null (ou négatif ou nul) pour ne pas borner.
     */
    public void setMaxObjects(Integer maxObjects) {
        // Zero or a negative value means no limit: setMaxObjects(0) and setMaxObjects(-5) both
        // store null.
        this.maxObjects = maxObjects != null && maxObjects.intValue() > 0 ? maxObjects : null;
    }

    public Boolean getCacheable() {
        return cacheable;
    }

    /**
     * @return vrai si le cache de la requête de chargement est autorisé.
     */
    protected boolean useCache() {
        return Boolean.TRUE.equals(cacheable);
    }

    /**
     * @param cacheable
     *            vrai pour autoriser le cache de la requête de chargement (null : faux).
     */
    public void setCacheable(Boolean cacheable) {
        // After this call the value is never null: null is stored as false.
        this.cacheable = Boolean.TRUE.equals(cacheable);
    }

    public Boolean getContextSensitive() {
        return contextSensitive;
    }

    /**
     * @return vrai si la recherche reçoit la pile des objets courants de la navigation.
     */
    protected boolean useContext() {
        // Only an explicit FALSE turns the context off; null counts as true.
        return !Boolean.FALSE.equals(contextSensitive);
    }

    /**
     * @param contextSensitive
     *            vrai (défaut, aussi pour null) pour que la recherche reçoive la pile des objets courants de la
     *            navigation.
     */
    public void setContextSensitive(Boolean contextSensitive) {
        this.contextSensitive = !Boolean.FALSE.equals(contextSensitive);
    }

    public boolean isKeepSelection() {
        return keepSelection;
    }

    /**
     * @param keepSelection
     *            vrai pour garder la sélection lors du rechargement de la liste.
     */
    public void setKeepSelection(boolean keepSelection) {
        this.keepSelection = keepSelection;
    }

    // ------------------------------------------------------------------------
    // Sélection
    // ------------------------------------------------------------------------

    /**
     * La sélection est lue dans la vue : lignes cochées, à défaut la ligne en cours (celle où une action a été
     * déclenchée). Si la vue n'indique rien, la sélection posée par programme est gardée ; une sélection lue
     * auparavant dans la vue (toutes les lignes ont été décochées) est vidée.
     *
     * @return la sélection (modifiable), jamais null.
     */
    @Override
    public Collection getSelection() {
        ListView listView = getListView();
        if (listView != null) {
            try {
                List fromView = readSelectionFromView(listView);
                if (!fromView.isEmpty()) {
                    selection = fromView;
                    selectionFromView = true;
                } else if (selectionFromView) {
                    selection = new ArrayList();
                    selectionFromView = false;
                }
            } catch (ViewNotAvailableException e) {
                LOGGER.trace("Vue de {} indisponible : sélection mémorisée", getName());
            } catch (RuntimeException e) {
                LOGGER.debug("Sélection de {} illisible dans la vue : {}", getName(), e.toString());
            }
        }
        return super.getSelection();
    }

    /**
     * @return les objets des lignes cochées de la vue, à défaut celui de la ligne en cours ; vide si aucun.
     */
    protected List readSelectionFromView(ListView listView) throws ViewNotAvailableException {
        List result = new ArrayList();
        Integer[] selectedRows = listView.getSelectedRows();
        if (selectedRows != null) {
            for (Integer row : selectedRows) {
                if (row != null) {
                    Object object = getObjectAtPosition(row.intValue());
                    // Out-of-range rows and repeated objects are skipped. For example, checked
                    // rows [2, 2, 9] in a list of 5 give only the object at row 2.
                    if (object != null && !result.contains(object)) {
                        result.add(object);
                    }
                }
            }
        }
        // The edited row counts only when no checked row gave an object; a negative value means
        // there is no edited row.
        if (result.isEmpty()) {
            int editedRow = listView.getEditedRow();
            if (editedRow >= 0) {
                Object object = getObjectAtPosition(editedRow);
                if (object != null) {
                    result.add(object);
                }
            }
        }
        return result;
    }

    /**
     * Pose la sélection (par programme) : les lignes de ses objets sont cochées dans la vue (si elle le permet) et la
     * sélection est gardée tant que la vue n'en indique pas d'autre.
     */
    @Override
    public void setSelection(Collection selection) {
        super.setSelection(selection);
        // Reset so that an empty reading of the view in getSelection does not wipe this selection.
        this.selectionFromView = false;
        List<Integer> rows = new ArrayList<Integer>();
        Collection current = super.getSelection();
        if (!current.isEmpty()) {
            ListModel model = getListModel();
            for (Object object : current) {
                int position = model.findObject(object);
                // Objects not found in the list stay selected but get no checked row; a position
                // found twice is checked once.
                if (position >= 0 && !rows.contains(Integer.valueOf(position))) {
                    rows.add(Integer.valueOf(position));
                }
            }
        }
        applySelectedRowsToView(rows.toArray(new Integer[rows.size()]));
    }

    /**
     * Sélectionne les lignes aux positions données : la sélection devient les objets de ces lignes, qui sont aussi
     * cochées dans la vue.
     *
     * @param positions
     *            positions (à partir de 0) des lignes à sélectionner ; les positions hors de la liste sont ignorées
     */
    public void forceSelection(List positions) {
        List objects = new ArrayList();
        List<Integer> rows = new ArrayList<Integer>();
        if (positions != null) {
            for (Object position : positions) {
                // Entries that are not numbers are ignored. Out-of-range and repeated positions
                // are dropped, and the selection keeps the order of the positions.
                if (position instanceof Number) {
                    int row = ((Number) position).intValue();
                    Object object = getObjectAtPosition(row);
                    if (object != null && !rows.contains(Integer.valueOf(row))) {
                        rows.add(Integer.valueOf(row));
                        objects.add(object);
                    }
                }
            }
        }
        super.setSelection(objects);
        this.selectionFromView = false;
        applySelectedRowsToView(rows.toArray(new Integer[rows.size()]));
    }

    /**
     * Sélectionne et coche les lignes données dans la vue, si elle le permet.
     */
    protected void applySelectedRowsToView(Integer[] rows) {
        ListView listView = getListView();
        if (listView != null) {
            try {
                // Rows are both selected and checked, so readSelectionFromView later finds them as
                // checked rows.
                listView.setSelectedRows(rows);
                listView.setCheckedRows(rows);
            } catch (RuntimeException e) {
                // vue sans sélecteur de lignes : la sélection reste celle du contrôleur
                LOGGER.trace("Lignes de {} non cochées dans la vue : {}", getName(), e.toString());
            }
        }
    }

    /**
     * Après un rechargement, sélectionne de nouveau ceux des objets donnés qui sont encore dans la liste.
     *
     * @param previous
     *            l'ancienne sélection
     */
    protected void reselect(Collection previous) {
        List<Integer> positions = new ArrayList<Integer>();
        if (previous != null) {
            ListModel model = getListModel();
            for (Object object : previous) {
                // An object absent from the reloaded list is dropped from the selection; the
                // others are selected at their new positions.
                int position = model.findObject(object);
                if (position >= 0) {
                    positions.add(Integer.valueOf(position));
                }
            }
        }
        forceSelection(positions);
    }

    /**
     * @param position
     *            position dans la liste (à partir de 0)
     * @return l'objet à cette position, null hors de la liste.
     */
    protected Object getObjectAtPosition(int position) {
        ListModel model = getListModel();
        // Checked here because DefaultListModel.getObjectAt throws outside 0..size-1.
        if (position < 0 || position >= model.getSize()) {
            return null;
        }
        return model.getObjectAt(position);
    }

    // ------------------------------------------------------------------------
    // Événements
    // ------------------------------------------------------------------------

    @Override
    @Transactional
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        super.processControllerEvent(controllerEvent);
        if (controllerEvent == null || controllerEvent.getType() == null) {
            return;
        }
        String type = controllerEvent.getType();
        Controller source = controllerEvent.getSourceController();
        Object target = controllerEvent.getTarget();

        if (Events.DO_QUERY.equals(type)) {
            executeQuery(target);
            // Announced after the reload with the current query, which is the target if it was a
            // query and otherwise the one already in use.
            fireControllerEvent(new ControllerEvent(this, Events.QUERIED, getQuery()));

        } else if (Events.DO_FILTER.equals(type)) {
            executeQuery(target);
            fireControllerEvent(new ControllerEvent(this, Events.FILTERED, getQuery()));

        } else if (Events.MODEL_UPDATED.equals(type)) {
            // Only updates whose source is this list are relayed upward.
            if (isSelf(source)) {
                // les lignes éditées changent l'objet du conteneur
                fireControllerEvent(controllerEvent);
            }

        } else if (Events.OBJECT_SAVED.equals(type) || Events.OBJECT_DELETED.equals(type)) {
            // Child lists are excluded: only a child form's save or delete reloads this list.
            if (isChild(source) && !(source instanceof ListController)) {
                // une fiche fille a enregistré ou supprimé un objet de la liste
                refresh();
            }
        }
    }

    /**
     * Recharge la liste avec la requête donnée (la requête courante si la cible n'en est pas une) et revient à la
     * première page.
     *
     * @param target
     *            la requête à exécuter, ou null
     */
    protected void executeQuery(Object target) throws Exception {
        if (target instanceof Query) {
            setQuery((Query) target);
        }
        // The selection is read before reloading. It maps checked row positions to model objects,
        // so reading it afterwards would return whatever objects now sit at those rows.
        Collection previous = keepSelection ? new ArrayList(getSelection()) : null;
        populateModel();
        View view = getView();
        // Back to the first page, since the previous page may lie past the end of the new result.
        if (view instanceof ScrollableView) {
            ((ScrollableView) view).firstPage();
        }
        if (previous != null) {
            reselect(previous);
        } else {
            // Without keepSelection the selection is emptied, which also unchecks every row in the
            // view.
            setSelection(new ArrayList());
        }
    }

    // ------------------------------------------------------------------------
    // Traitements
    // ------------------------------------------------------------------------

    /**
     * "do initialize" : la liste est chargée et la vue initialisée (première page) ; la sélection est remise à zéro, ou
     * gardée avec {@link #setKeepSelection(boolean)} (celle retenue dans le contexte de navigation, à défaut la
     * sélection courante).
     */
    @Override
    protected void initialize() throws Exception {
        Collection previous = null;
        if (keepSelection) {
            Object savedState = getSavedState();
            // A non-empty selection saved in the navigation state wins; otherwise the stored
            // selection is used. super.getSelection() avoids reading view rows against the list
            // about to be reloaded.
            previous = savedState instanceof Collection && !((Collection) savedState).isEmpty()
                    ? new ArrayList((Collection) savedState) : new ArrayList(super.getSelection());
        }
        populateModel();
        View view = getView();
        if (view != null) {
            view.initialize();
        }
        // Rows are checked only after view.initialize(), so they apply to the initialized view.
        if (previous != null && !previous.isEmpty()) {
            reselect(previous);
        } else {
            setSelection(new ArrayList());
        }
    }

    /**
     * Charge la liste ({@link #loadEntities(Stack)}) dans le modèle.
     */
    @Override
    protected void populateModel() throws Exception {
        // Without context sensitivity the search gets an empty stack, never the navigation one.
        Stack stack = useContext() ? getBusinessStack() : new Stack();
        Collection entities = loadEntities(stack);
        if (listModel == null) {
            listModel = new DefaultListModel();
        }
        // DefaultListModel.setObjects throws on null, so a missing result becomes an empty list.
        listModel.setObjects(entities != null ? entities : new ArrayList());
        LOGGER.debug("Liste {} : {} objet(s) chargé(s)", getName(), listModel.getSize());
    }

    /**
     * Charge les objets de la liste : le DAO exécute la requête de la liste dans un contexte de recherche qui porte
     * la pile donnée, le nombre maximal d'objets et l'autorisation de cache.
     *
     * @param stack
     *            pile des objets courants de la navigation (vide si la liste n'est pas sensible au contexte)
     * @return les objets trouvés ; une collection vide sans DAO
     */
    @Transactional
    protected Collection loadEntities(Stack stack) throws Exception {
        BusinessDAO businessDao = getBusinessDao();
        if (businessDao == null) {
            LOGGER.debug("Liste {} sans DAO : aucun objet chargé", getName());
            return new ArrayList();
        }
        // Created once and kept, so getQuery returns it afterwards.
        if (query == null) {
            query = createQuery();
        }
        BusinessSearchContext searchContext = createBusinessContext(BusinessSearchContext.class);
        searchContext.setStack(stack != null ? stack : new Stack());
        searchContext.setQuery(query);
        searchContext.setMaxObjects(maxObjects);
        searchContext.setCacheable(useCache());
        Collection result = businessDao.findBy(searchContext);
        // A null result from the DAO becomes an empty collection.
        return result != null ? result : new ArrayList();
    }

    /**
     * "do refresh" : la liste est rechargée, la sélection gardée pour les objets encore présents. Sur une page
     * rejouée hors séquence (rechargement, retour du navigateur), une liste modifiée et non enregistrée est gardée telle
     * quelle.
     */
    @Override
    protected void refresh() throws Exception {
        ApplicationSession session = getApplicationSession();
        View view = getView();
        // On an out-of-sequence page a modified view keeps its unsaved rows; reloading would
        // replace them with the stored state.
        if (session != null && !session.isSynchro() && view != null && view.isModified()) {
            LOGGER.debug("Liste {} modifiée sur une page hors séquence : elle n'est pas rechargée", getName());
            return;
        }
        // Read before populateModel for the same reason as in executeQuery: rows map to the old
        // list only until it is reloaded.
        Collection previous = new ArrayList(getSelection());
        populateModel();
        reselect(previous);
    }

    /**
     * Relit de la persistance l'état des objets donnés (ceux qui y sont enregistrés).
     *
     * @param objects
     *            les objets à relire
     */
    @Transactional
    public void refresh(Collection objects) throws PersistenceException {
        BusinessDAO businessDao = getBusinessDao();
        if (businessDao == null || objects == null) {
            return;
        }
        // Iterating over a copy keeps the loop unaffected if the given collection changes while
        // objects are refreshed.
        for (Object object : new ArrayList(objects)) {
            // Transient objects have no stored state and are skipped.
            if (object instanceof Business && !businessDao.isTransient((Business) object)) {
                try {
                    businessDao.refresh((Business) object);
                } catch (PersistenceException e) {
                    throw e;
                } catch (Exception e) {
                    throw new PersistenceException(e);
                }
            }
        }
    }

    /**
     * "do save object" : les objets de la liste sont enregistrés (et ceux de la corbeille supprimés) par le DAO.
     */
    @Override
    protected void save() throws Exception {
        BusinessDAO businessDao = getBusinessDao();
        if (businessDao == null) {
            super.save();
            return;
        }
        BusinessContext businessContext = createBusinessContext(BusinessContext.class);
        // The trash goes with the objects so that the DAO also deletes the objects removed from
        // the list.
        businessContext.setTrash(getTrash());
        businessDao.synchronize(businessContext, new ArrayList(getListModel().getObjects()));
        View view = getView();
        if (view != null) {
            // Reached only when synchronize returns; if it throws, the view stays marked as
            // modified.
            view.setModified(false);
        }
    }

    @Override
    protected void saveAll() throws Exception {
        // save() already writes every object of the list.
        save();
    }

    /**
     * "do delete object" : les objets sélectionnés sont supprimés par le DAO puis retirés de la liste.
     */
    @Override
    protected void delete() throws Exception {
        Collection toDelete = new ArrayList(getSelection());
        // Null entries are dropped; if nothing is left, neither the DAO nor the model is touched.
        toDelete.remove(null);
        if (toDelete.isEmpty()) {
            return;
        }
        BusinessDAO businessDao = getBusinessDao();
        if (businessDao != null) {
            // Objects are deleted from persistence before they leave the list, so if the DAO
            // throws, the list and selection stay as they were. Without a DAO they are only
            // removed from the list.
            businessDao.delete(createBusinessContext(BusinessContext.class), toDelete);
        }
        getListModel().removeObjects(toDelete);
        setSelection(new ArrayList());
    }

    /**
     * Copie : le DAO copie les objets sélectionnés (stratégie de copie : nouveaux objets, sans identifiant) ; les
     * transferts des copies vont au presse-papiers, où le collage les enregistrera.
     */
    @Override
    protected void copy() throws Exception {
        BusinessDAO businessDao = getBusinessDao();
        ApplicationSession session = getApplicationSession();
        // Without a DAO, a session or a clipboard, copying falls back to the base behaviour.
        if (businessDao == null || session == null || session.getClipboard() == null) {
            super.copy();
            return;
        }
        Collection transfers = businessDao.copy(createBusinessContext(BusinessContext.class),
                new ArrayList(getSelection()));
        // Every element returned by the DAO must be a Transfer, or the cast fails.
        for (Object transfer : transfers) {
            ((Transfer) transfer).setOwner(this);
        }
        // Cleared first, so the clipboard holds only these copies.
        session.getClipboard().clear();
        session.getClipboard().addTransfers(transfers);
    }

    /**
     * "inspect object" : l'objet devient la sélection et sa ligne est la ligne inspectée de la vue.
     */
    @Override
    protected Object inspect(Object target) throws Exception {
        // Without a target, the first selected object is inspected.
        Object inspected = target != null ? target : getFirstSelected();
        if (inspected != null) {
            List newSelection = new ArrayList();
            newSelection.add(inspected);
            // An object missing from the list is still selected, but no row is inspected.
            setSelection(newSelection);
            int position = getListModel().findObject(inspected);
            ListView listView = getListView();
            if (position >= 0 && listView != null) {
                try {
                    listView.inspectRow(Integer.valueOf(position));
                } catch (RuntimeException e) {
                    LOGGER.trace("Ligne {} de {} non inspectée dans la vue : {}", position, getName(), e.toString());
                }
            }
        }
        return inspected;
    }

    /**
     * "view modified" : un objet métier nouveau (créé par une action d'ajout de ligne) est ajouté à la liste.
     */
    @Override
    protected void viewModified(Object target) throws Exception {
        // Collections and maps are not row objects, and an object already in the list is not added
        // twice.
        if (target != null && !(target instanceof Collection) && !(target instanceof Map) && isListable(target)
                && getListModel().findObject(target) < 0) {
            assignObjectToModel(target);
        }
    }

    /**
     * @return vrai si l'objet peut être un élément de la liste (instance de la classe métier).
     */
    protected boolean isListable(Object object) {
        Class businessClass = getBusinessClass();
        // Without a business class, any Business object is accepted.
        return businessClass != null ? businessClass.isInstance(object) : object instanceof Business;
    }

    /**
     * Sélection-dépôt sans propriété : les objets choisis qui n'y sont pas encore sont ajoutés à la liste.
     */
    @Override
    protected void assignUndefined(AssignmentDatas assignmentDatas) throws Exception {
        for (Object object : assignmentDatas.getSelection()) {
            // Nulls and objects already in the list are skipped.
            if (object != null && getListModel().findObject(object) < 0) {
                assignObjectToModel(object);
            }
        }
    }

    /**
     * Ajoute un objet à la liste ; la vue est marquée modifiée.
     *
     * @param object
     *            l'objet ajouté
     */
    protected void assignObjectToModel(Object object) throws Exception {
        getListModel().addObject(object);
        // Marked modified so that a refresh on an out-of-sequence page keeps the added row.
        markViewModified();
    }

    // ------------------------------------------------------------------------
    // Modèle par défaut
    // ------------------------------------------------------------------------

    /**
     * Modèle de liste en mémoire, utilisé sans couche de vue : comme le modèle de la vue, il garde la liste qu'on lui
     * donne (une copie si la collection n'est pas une liste).
     */
    public static class DefaultListModel implements ListModel, Serializable {

        private static final long serialVersionUID = 1L;

        private List objects = new ArrayList();

        public DefaultListModel() {
            super();
        }

        public DefaultListModel(Collection objects) {
            setObjects(objects);
        }

        @Override
        public void addObject(Object object) {
            objects.add(object);
        }

        @Override
        public Object getObjectAt(int index) {
            return objects.get(index);
        }

        @Override
        public Collection getObjects() {
            return objects;
        }

        @Override
        public void setObjects(Collection collection) {
            if (collection == null) {
                throw new IllegalStateException("Collection is null");
            }
            // The given list is kept itself, not copied, so changes made by the caller show in the
            // model, and the reverse.
            this.objects = collection instanceof List ? (List) collection : new ArrayList(collection);
        }

        @Override
        public void removeObject(Object object) {
            objects.remove(object);
        }

        @Override
        public void removeObjects(Collection toRemove) {
            // Every occurrence equal to an element of toRemove is removed, whereas removeObject
            // removes only the first.
            objects.removeAll(toRemove);
        }

        @Override
        public int findObject(Object object) {
            // Objects are found by equals; the result is -1 when the object is absent.
            return objects.indexOf(object);
        }

        @Override
        public int getSize() {
            return objects.size();
        }

        @Override
        public void clear() {
            // A new list replaces the old one, so a list given earlier through setObjects is not
            // emptied.
            this.objects = new ArrayList();
        }

        @Override
        public boolean isEmpty() {
            return objects.isEmpty();
        }

        @Override
        public String toString() {
            return "DefaultListModel" + objects;
        }
    }
}

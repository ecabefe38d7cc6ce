/*
 * Drives a form screen that edits one business object held in a FormModel and shown by a FormView.
 * On initialize, populateModel takes the object from the last navigation transition's selection,
 * reloading, attaching or creating it through the BusinessDAO, and refreshes from storage any
 * previous object it replaces. Controller events are routed to reinitialization, panel selection,
 * rule checks or a fresh object. Save hands the object and the trash stack to the DAO's
 * synchronizeForm. Exit either throws a confirmation RuleException when the view is modified or
 * discards the unsaved changes.
 */
package fr.quanenix.agriculture.orion.controller.form;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.Model;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.BaseEntity;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.business.Persistent;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.controller.AssignmentDatas;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.controller.tab.TabPanelsController;
import fr.quanenix.agriculture.orion.dao.BusinessDAO;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.model.FormModel;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.Transition;
import fr.quanenix.agriculture.orion.persistence.NonUniquePersitentEntityException;
import fr.quanenix.agriculture.orion.rule.Rule;
import fr.quanenix.agriculture.orion.rule.RuleException;
import fr.quanenix.agriculture.orion.rule.RuleHolder;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.FormView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormController extends BusinessController {
    private static final Logger LOGGER = LoggerFactory.getLogger(FormController.class);

    /**
     * Single backing field for setFormModel, setModel and getModel; setModel casts, so passing a
     * model that is not a FormModel fails with ClassCastException.
     */
    private FormModel formModel;

    /** Objets retirés de l'objet de la fiche (fichiers joints retirés de leur champ), supprimés à l'enregistrement. */
    private final Stack removedObjects = new Stack();

    public FormModel getFormModel() {
        return formModel;
    }

    @Override
    protected void initialize() throws Exception {
        // Emptied first so attachments removed from a previously shown object do not end up in the
        // trash of the next save.
        removedObjects.clear();
        setSelection(new ArrayList());
        populateModel();
        FormView formView = getFormView();
        // Reset before the view initializes so a freshly loaded object does not count as having
        // unsaved changes for exit or refresh.
        formView.setModified(false);
        formView.initialize();
    }

    /**
     * Procédure d'initialisation de l'objet
     * 
     * @throws Exception
     */
    protected void initializeNewObject() throws Exception {
        getFormModel().clear();
        // createBusiness ignores a null argument and builds the object through the DAO, or by
        // reflection when there is no DAO.
        Object object = createBusiness(null);
        getSelection().add(object);
        getFormModel().setObject(object);
    }

    public final FormView getFormView() {
        return (FormView) getView();
    }

    @Override
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        Controller controller = controllerEvent.getSourceController();
        Object target = controllerEvent.getTarget();
        Object eventType = controllerEvent.getType();

        // The superclass handles every event first; the branches below then react according to the
        // event's type string.
        super.processControllerEvent(controllerEvent);

        if ("initialized".equals(eventType) || "object inspected".equals(eventType)) {
            // Only an initialization or inspection coming from this controller's container
            // triggers reinitialization; the re-dispatched "do initialize" event matches no branch
            // below, so only the superclass handling applies to it.
            if (controller == this.getContainer()) {
                ControllerEvent newControllerEvent = new ControllerEvent(this, "do initialize", target);
                processControllerEvent(newControllerEvent);
            }

        } else if ("model updated".equals(eventType)) {
            // Re-fired unchanged, so listeners still see the original source controller.
            fireControllerEvent(controllerEvent);

        } else if ("select panel".equals(eventType)) {
            // The target of this event must be a String panel name; any other type fails the cast.
            String panelName = (String) target;
            selectPanel(panelName);

        } else if ("PROCESS_RULES".equals(eventType)) {
            processRules();

        } else if ("start new object".equals(eventType)) {
            initializeNewObject();
        }

    }

    public TabPanelsController getTabPanelsController() {
        // Returns the first child that is a TabPanelsController or a subclass, in the map's value
        // order, or null when the form has no such child.
        Map childControllers = getControllers();
        Collection controllers = childControllers.values();
        if (controllers != null) {
            for (Iterator iter = controllers.iterator(); iter.hasNext();) {
                Controller controller = (Controller) iter.next();
                if (TabPanelsController.class.isAssignableFrom(controller.getClass())) {
                    return (TabPanelsController) controller;
                }
            }
        }
        return null;
    }

    @Deprecated
    protected void selectPanel(String panelName) {
        TabPanelsController tabPanelsController = getTabPanelsController();
        // A form without a tab-panel child silently ignores the request.
        if (tabPanelsController != null) {
            tabPanelsController.selectPanel(panelName);
        }
    }

    @Deprecated
    public String getSelectedPanel() {
        TabPanelsController tabPanelsController = getTabPanelsController();
        if (tabPanelsController != null) {
            return tabPanelsController.getSelectedPanel();
        }
        return null;
    }

    @Override
    protected void exit() throws Exception {
        FormView formView = (FormView) getView();
        // With unsaved changes, exit is refused. Children get "object saved", the modified flag is
        // cleared and a RuleException carrying the confirmation message is thrown. A second exit
        // attempt then takes the else branch and abandons the changes.
        if (formView.isModified()) {
            RuleReport ruleReport = new RuleReport();
            ruleReport.addMessage(new RuleMessage(Messages
                    .getMessage("controller.form.FormController.confirmModifyProperties")));
            formView.setModified(false);

            dispatchEventToChildren(new ControllerEvent(this, "object saved", null));
            throw new RuleException(ruleReport);
        } else {
            dispatchEventToChildren(new ControllerEvent(this, "exiting view", null));
            abandonChanges(getFormModel().getObject());
        }
    }

    /**
     * Relit de la base l'objet que la fiche quitte : ses modifications non enregistrées, abandonnées, ne sont pas
     * écrites par l'enregistrement suivant d'un autre objet de la session.
     */
    protected void abandonChanges(Object object) {
        // Only Business objects are refreshed, and only when a DAO exists; null or plain objects
        // are left untouched.
        if (object instanceof Business && getBusinessDao() != null) {
            try {
                getBusinessDao().refresh((Business) object);
            } catch (Exception e) {
                // objet supprimé ou remplacé dans la session : rien à relire
                LOGGER.debug(e.getMessage(), e);
            }
        }
    }

    public void setFormModel(FormModel formModel) {
        this.formModel = formModel;
    }

    @Override
    protected void delete() throws Exception {
        FormModel formModel = getFormModel();
        // An empty model makes delete a no-op.
        if (!formModel.isEmpty()) {
            Object object = formModel.getObject();
            deleteBusiness(object);

            // reinitialisation du modele + desactivation du flag de modification
            getFormModel().setObject(null);
            getFormView().setModified(false);
        }
    }

    protected void deleteBusiness(Object b) throws Exception {
        // The object is cast to Business, so a model object of another type fails here.
        getBusinessDao().delete(createBusinessContext(BusinessContext.class), (Business) b);
    }

    @Override
    protected void save() throws Exception {
        FormModel formModel = getFormModel();
        if (!formModel.isEmpty()) {
            Object object = formModel.getObject();
            saveBusiness(object);
            // Cleared only after synchronizeForm returns; if saving throws, the pending removals
            // are kept for the next attempt.
            removedObjects.clear();
            FormView formView = (FormView) getView();
            formView.setModified(false);
        }
    }

    /**
     * Met à la corbeille un objet que l'utilisateur a retiré de l'objet de la fiche (par exemple le fichier joint
     * d'un champ fichier vidé) : il sera supprimé au prochain enregistrement de la fiche.
     */
    public void addRemovedObject(Object removed) {
        // Null and duplicates (by equals) are ignored, so each removed object is deleted at most
        // once per save.
        if (removed != null && !removedObjects.contains(removed)) {
            removedObjects.push(removed);
        }
    }

    /**
     * @return la corbeille des contrôleurs fils, et les objets retirés de l'objet de la fiche
     */
    @Override
    public Stack getTrash() {
        Stack trash = super.getTrash();
        // Removed objects are pushed after the entries from the parent's trash, in the order they
        // were removed.
        trash.addAll(removedObjects);
        return trash;
    }

    protected void saveBusiness(Object object) throws Exception {
        BusinessContext businessContext = createBusinessContext(BusinessContext.class);
        // The trash rides on the context so synchronizeForm gets the objects to delete in the same
        // call as the object to save.
        businessContext.setTrash(getTrash());
        getBusinessDao().synchronizeForm(businessContext, (Business) object);
    }

    @Override
    protected void saveAll() throws Exception {
        // A form holds a single object, so saving everything is the same as save.
        save();
    }

    @Override
    protected void refresh() throws Exception {
        Object object = getFormModel().getObject();
        if (object != null) {
            FormView formView = (FormView) getView();
            // In synchro mode the object is reloaded from storage, which drops its edits and
            // clears the modified flag. Otherwise an edited object is only reattached so its
            // changes survive. An unedited object outside synchro mode is left as is.
            if (getApplicationSession().isSynchro()) {
                getBusinessDao().refresh((Business) object);
                formView.setModified(false);

            } else if (formView.isModified()) {
                getBusinessDao().attach((Business) getFormModel().getObject());
            }
        }
    }

    @Override
    public void setModel(Model model) {
        this.formModel = (FormModel) model;
    }

    @Override
    public Model getModel() {
        return formModel;
    }

    @Override
    protected void populateModel() throws Exception {
        Object previous = getFormModel().getObject();
        Object object = obtainBusiness();
        // Compared by identity: if navigation yields a different instance, even a reload with the
        // same identifier, the previous one is refreshed so its abandoned edits are not written by
        // a later save in the session.
        if (previous != object) {
            abandonChanges(previous);
        }
        getSelection().clear();
        getSelection().add(object);
        getFormModel().setObject(object);
    }

    protected Object obtainBusiness() throws Exception {
        Object object = null;
        Transition lastTransition = getLastTransition();
        // A replayed action reuses the last selected object as it is, only attaching it. Otherwise
        // the cases are: a Persistent object of the business class is reloaded; a Persistent
        // object of another class, a null, or a plain object of another class gives a new object;
        // a plain object of the business class is kept. For example, a persistent object of
        // another class selected in a list opens this form on a new business object.
        if (lastTransition != null && lastTransition.getAction() != null && lastTransition.getAction().isReplaying()) {
            object = getLastCurrentObject();
            object = attachBusiness(object);

        } else {
            object = getLastCurrentObject();
            if (object instanceof Persistent) {
                Persistent persistentObject = (Persistent) object;
                if (getBusinessClass().isAssignableFrom(object.getClass())) {
                    object = loadBusiness(object);
                } else {
                    object = createBusiness(object);
                }

            } else if (object == null) {
                object = createBusiness(object);

            } else if (!getBusinessClass().isAssignableFrom(object.getClass())) {
                object = createBusiness(object);
            }
        }

        return object;
    }

    protected Object attachBusiness(Object object) throws Exception {
        if (object instanceof Persistent) {
            BusinessDAO businessDao = getBusinessDao();
            try {
                // When another persistent instance with the same identity is already known, that
                // conflict is resolved by loadBusiness, which returns the freshly loaded instance
                // instead.
                businessDao.attach((Business) object);
            } catch (NonUniquePersitentEntityException e) {
                // Une autre instance persistante existe deja : on recharge l'objet
                object = loadBusiness(object);
            }
        }
        return object;
    }

    protected Object loadBusiness(Object object) throws Exception {
        BusinessDAO businessDao = getBusinessDao();
        Persistent persistentObject = (Persistent) object;
        // An object without an identifier has never been stored and is returned unchanged.
        if (persistentObject.getIdentifier() != null) {
            try {
                // Detaching first lets load return a fresh copy from storage rather than the
                // edited instance; a failing detach is only logged at debug level.
                businessDao.detach((Business) object);
            } catch (Exception e) {
                // ignore
                LOGGER.debug(e.getMessage(), e);
            }

            object = businessDao.load(object.getClass(), persistentObject.getIdentifier());
        }
        return object;
    }

    protected Object createBusiness(Object object) throws Exception {
        BusinessDAO businessDao = getBusinessDao();
        if (businessDao != null) {
            object = businessDao.create(createBusinessContext(BusinessContext.class), getBusinessClass());
        } else {
            // Sans DAO, instanciation directe de la classe metier
            object = getBusinessClass().newInstance();
        }
        return object;
    }

    protected Transition getLastTransition() {
        NavigationContext navigationContext = getNavigationContext();
        // Null when the controller has no navigation context.
        if (navigationContext != null) {
            return navigationContext.getTransitionStack().getLastTransition();
        }
        return null;
    }

    protected Object getLastCurrentObject() {
        Object object = null;

        NavigationContext navigationContext = getNavigationContext();
        if (navigationContext != null) {
            Transition lastTransition = navigationContext.getTransitionStack().getLastTransition();
            if (lastTransition != null) {
                Collection selection = lastTransition.getSelection();
                if (selection != null && !selection.isEmpty()) {
                    // The first element in the collection's iteration order is used; null when
                    // there is no context, no transition or an empty selection.
                    object = selection.iterator().next();
                }
            }
        }

        return object;
    }

    @Override
    public Collection getSelection() {
        // A new one-element list is built on each call from the model's object, which may be null.
        Collection selection = new ArrayList();
        selection.add(getFormModel().getObject());
        return selection;
    }

    @Override
    public BindingExpressionBuffer getModelBindingExpression() {
        // Built once and cached in the inherited field, so the controller name is read only on the
        // first call; for a controller named X the elements are X then formModel.object.
        if (bindingExpressionBuffer == null) {
            bindingExpressionBuffer = new BindingExpressionBuffer();
            bindingExpressionBuffer.addElement(getName());
            bindingExpressionBuffer.addElement("formModel.object");
        }
        return bindingExpressionBuffer;
    }

    @Override
    protected void assignUndefined(AssignmentDatas assignmentDatas) throws Exception {
        // Only the first selected element is used, because of the break; an empty selection leaves
        // both the model and the modified flag unchanged.
        for (Iterator iterator = assignmentDatas.getSelection().iterator(); iterator.hasNext();) {
            Object selection = iterator.next();
            getFormModel().setObject(selection);
            getView().setModified(true);
            break;
        }
    }

    protected void processRules() throws Exception {
        FormModel model = getFormModel();
        FormView view = (FormView) getView();
        BusinessDAO dao = getBusinessDao();
        // Si l'objet est de type RuleHolder on declenche le calcul des
        // regles associees
        if (model.getObject() instanceof RuleHolder) {
            RuleReport ruleReport = new RuleReport();
            Object obj = model.getObject();
            // Recuperation des classes de regroupement de regles
            Iterator itGroups = view.getRuleGroupsIterator();
            // Group validation runs only when the view lists at least one group. A group name
            // whose class cannot be loaded adds null to the list.
            if (itGroups.hasNext()) {
                List<Class<?>> groupList = new ArrayList<Class<?>>();
                while (itGroups.hasNext()) {
                    String groupName = (String) itGroups.next();
                    groupList.add(getRuleGroupForClassName(groupName));
                }
                // Only BaseEntity objects can be validated by groups; others are skipped with a
                // debug log.
                if (obj instanceof BaseEntity) {
                    ruleReport.addReport(((BaseEntity) obj)
                            .validate(groupList.toArray(new Class<?>[] {})));
                } else {
                    LOGGER.debug("L'objet {} n'est pas du type : {}. Impossible de valider ses regles.",
                            obj, BaseEntity.class.getCanonicalName());
                }
            }
            // Recuperation des regles associees
            Iterator itRules = view.getRuleNamesIterator();
            while (itRules.hasNext()) {
                String ruleName = (String) itRules.next();
                if (obj instanceof RuleHolder) {
                    RuleHolder ruleHolder = (RuleHolder) obj;
                    // A rule is looked up on the object by name first, then the name is tried as a
                    // Rule class to instantiate; when neither yields a rule, processing stops with
                    // an OrionRuntimeException.
                    Rule rule = ruleHolder.getRule(ruleName);
                    if (rule == null) {
                        rule = getRuleForClassname(ruleName);
                    }
                    if (rule == null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("The validation rule ").append(ruleName)
                                .append(" cannot be found")
                                .append(" check that business class").append(obj.getClass().getName())
                                .append(" contains this rule");
                        throw new OrionRuntimeException(sb.toString());
                    }
                    ruleReport.addReport(dao.validateRule((Business) obj, rule));
                }
            }
            // exploitation du rapport d'erreurs
            if (!ruleReport.isEmpty()) {
                // A report with any error is thrown whole as a RuleException. A report without
                // errors goes to the session messenger and processing returns normally.
                if (ruleReport.containsError()) {
                    throw new RuleException(ruleReport);
                } else {
                    getApplicationSession().getMessenger().addRuleReport(ruleReport);
                }
            }
        }
    }

    private Class<?> getRuleGroupForClassName(String groupName) {
        try {
            // Class.forName loads and initializes the named class; a missing class gives null
            // instead of an exception.
            return Class.forName(groupName);
        } catch (ClassNotFoundException e) {
            // Classe introuvable : pas de groupe de regles pour ce nom
            LOGGER.debug("Cannot find a rule groups {} : {}", groupName, e.getMessage());
            return null;
        }
    }

    private Rule getRuleForClassname(String className) {
        // Missing, abstract or inaccessible classes return null, so the caller reports the rule as
        // not found. A class that is not a Rule fails the cast instead.
        try {
            Class classRule = Class.forName(className);
            return (Rule) classRule.newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}

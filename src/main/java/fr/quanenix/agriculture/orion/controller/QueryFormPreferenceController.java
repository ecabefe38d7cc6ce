package fr.quanenix.agriculture.orion.controller;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.Model;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.dao.BusinessDAO;
import fr.quanenix.agriculture.orion.helper.PreferenceHelper;
import fr.quanenix.agriculture.orion.model.PreferenceableFormModel;
import fr.quanenix.agriculture.orion.model.QueryFormModel;
import fr.quanenix.agriculture.orion.preference.QueryPreference;
import fr.quanenix.agriculture.orion.preference.query.QueryPreferenceModelObject;
import fr.quanenix.agriculture.orion.preference.query.QueryPreferenceService;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contrôleur d'un formulaire de requête avec préférences de requête ({@link QueryPreference}).
 * <p>
 * Le modèle {@link QueryFormModel} porte l'objet critère ({@code queryFormModel.criteriaObject}), instance de la classe
 * métier interrogée, et l'objet de préférence ({@code queryFormModel.queryPreferenceModelObject}). Les préférences sont
 * lues et enregistrées par le {@link QueryPreferenceService} (propriété {@code queryPreferenceService}, sinon le bean
 * du noyau nommé d'après l'interface).
 */
public class QueryFormPreferenceController extends AbstractQueryFormController {

    private static final Logger LOGGER = LoggerFactory.getLogger(QueryFormPreferenceController.class);

    /**
     * Modèle du formulaire.
     */
    private QueryFormModel queryFormModel;

    /**
     * Service des préférences de requête.
     */
    @Inject
    private QueryPreferenceService queryPreferenceService;

    /**
     * @return le modèle du formulaire, créé si besoin.
     */
    public QueryFormModel getQueryFormModel() {
        // The cast requires any override of createModel to return a QueryFormModel.
        if (queryFormModel == null) {
            queryFormModel = (QueryFormModel) createModel();
        }
        return queryFormModel;
    }

    /**
     * @param queryFormModel
     *            le modèle du formulaire.
     */
    public void setQueryFormModel(QueryFormModel queryFormModel) {
        this.queryFormModel = queryFormModel;
    }

    @Override
    public Model getModel() {
        // Unlike getQueryFormModel, this returns null until a model has been created or set.
        return queryFormModel;
    }

    @Override
    public void setModel(Model model) {
        // Null is accepted. A model of another type throws ClassCastException.
        this.queryFormModel = (QueryFormModel) model;
    }

    /**
     * @return le service des préférences de requête.
     */
    public QueryPreferenceService getQueryPreferenceService() {
        return queryPreferenceService;
    }

    /**
     * @param queryPreferenceService
     *            le service des préférences de requête.
     */
    public void setQueryPreferenceService(QueryPreferenceService queryPreferenceService) {
        this.queryPreferenceService = queryPreferenceService;
    }

    /**
     * Les propriétés du formulaire sont liées à l'objet critère.
     */
    @Override
    public BindingExpressionBuffer getModelBindingExpression() {
        // The expression is built once and cached. Form properties bind under this controller's
        // name to the criteria object, not to the model itself.
        if (bindingExpressionBuffer == null) {
            bindingExpressionBuffer = new BindingExpressionBuffer();
            bindingExpressionBuffer.addElement(getName());
            bindingExpressionBuffer.addElement("queryFormModel.criteriaObject");
        }
        return bindingExpressionBuffer;
    }

    @Override
    protected PreferenceableFormModel createModel() {
        return new QueryFormModel();
    }

    /**
     * Nouvel objet critère vierge, préférence sélectionnée oubliée.
     */
    @Override
    protected void initializeModel() throws Exception {
        QueryFormModel model = getQueryFormModel();
        // The model is cleared first, so the criteria object and the form id set afterwards are
        // kept.
        model.clear();
        model.setCriteriaObject(createCriteriaObject());
        model.getQueryPreferenceModelObject().setQueryFormPreferenceId(getControllerId());
    }

    /**
     * @return une instance vierge de la classe métier, qui reçoit les valeurs saisies comme critères.
     */
    protected Object createCriteriaObject() throws Exception {
        Class businessClass = getBusinessClass();
        if (businessClass == null) {
            return null;
        }
        // A null business class gives a null criteria object. The class needs a no-argument
        // constructor; reflection failures propagate as checked exceptions.
        return businessClass.getDeclaredConstructor().newInstance();
    }

    @Override
    protected Object findDefaultPreference() throws Exception {
        // Without a service there is simply no default preference; saving, by contrast, fails.
        if (queryPreferenceService == null) {
            LOGGER.debug("Pas de service de préférences de requête pour le formulaire {}", getName());
            return null;
        }
        return queryPreferenceService.getCurrentUserDefaultPreference(getControllerId());
    }

    /**
     * La requête de la préférence devient celle du formulaire, dont la vue est mise à jour ; le nom de la préférence
     * est repris.
     */
    @Override
    protected void applyPreference(Object preference) throws Exception {
        // Any preference that is not a QueryPreference throws ClassCastException.
        QueryPreference queryPreference = (QueryPreference) preference;
        Query preferenceQuery = queryPreference.getQuery();
        if (preferenceQuery != null) {
            // The preference's query goes through copyQuery rather than being set directly. A
            // preference without a query resets the form to a fresh query.
            setQuery(copyQuery(preferenceQuery));
        } else {
            setQuery(createQuery());
        }
        QueryPreferenceModelObject preferenceObject = getQueryFormModel().getQueryPreferenceModelObject();
        preferenceObject.setPreferenceName(queryPreference.getName());
        updateViewFromQuery();
    }

    /**
     * Enregistre la requête courante sous le nom saisi : la préférence de même nom de l'utilisateur pour ce formulaire
     * est mise à jour, sinon une nouvelle préférence est créée.
     */
    @Override
    protected Object savePreference() throws Exception {
        // Saving requires the service and throws IllegalStateException without one.
        QueryPreferenceService service = getRequiredService();
        QueryPreferenceModelObject preferenceObject = getQueryFormModel().getQueryPreferenceModelObject();
        String queryFormId = getControllerId();
        // The form id is set before the lookup, so the preference is read and written for this
        // form only.
        preferenceObject.setQueryFormPreferenceId(queryFormId);
        String name = preferenceObject.getPreferenceName();

        Query savedQuery = copyQuery(getQuery());
        // The lookup is keyed on both name and form id, so the same name on another form is a
        // separate preference.
        QueryPreference queryPreference = service.getCurrentUserQueryPreferenceByName(name, queryFormId);
        if (queryPreference != null) {
            LOGGER.debug("Mise à jour de la préférence de requête {} du formulaire {}", name, queryFormId);
            queryPreference.setXmlQuery(PreferenceHelper.marshall(savedQuery));
            // An existing preference is updated through the business DAO, not the service, so this
            // branch also needs a DAO.
            BusinessDAO businessDao = getBusinessDao();
            if (businessDao == null) {
                throw new IllegalStateException("No BusinessDAO on query form controller " + getName()
                        + " to update the query preference " + name);
            }
            businessDao.synchronize(createBusinessContext(BusinessContext.class), queryPreference);
        } else {
            LOGGER.debug("Nouvelle préférence de requête {} du formulaire {}", name, queryFormId);
            queryPreference = service.saveNewQueryPreference(name, savedQuery, queryFormId);
        }
        preferenceObject.setCurrentQueryPreference(queryPreference);
        // The force flag is cleared only after a successful save; an exception above leaves it
        // unchanged.
        preferenceObject.setForceUpdate(Boolean.FALSE);
        return queryPreference;
    }

    @Override
    protected boolean isPreferenceOfThisForm(Object preference) {
        // A null preference or one of another type is never this form's.
        return preference instanceof QueryPreference
                && getControllerId().equals(((QueryPreference) preference).getObjectId());
    }

    @Override
    protected void refreshPreference(Object preference) throws Exception {
        // Without a service, or for another preference type, the refresh is silently skipped.
        if (queryPreferenceService != null && preference instanceof QueryPreference) {
            queryPreferenceService.refreshQueryPreference((QueryPreference) preference);
        }
    }

    private QueryPreferenceService getRequiredService() {
        if (queryPreferenceService == null) {
            throw new IllegalStateException("No QueryPreferenceService for query form controller " + getName());
        }
        return queryPreferenceService;
    }
}

package fr.quanenix.agriculture.orion.controller.list;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.Model;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.Entity;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.model.FormModel;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.conf.ClassMapping;
import fr.quanenix.agriculture.orion.persistence.conf.OneToMany;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Ce contrôleur permet de parcourir les occurrences de la classe métier gérée par le ListController par une relation 1-N.<br/>
 * Le bean métier que le SlaveListController doit afficher est défini par la recherche d'une relation 1-N entre le bean courant ( que doit contenir la vue du container ) 
 * et le bean de la classe métier utilisée par le SlaveListController.<br/>
 * Ex : On souhaite gérer la relation "Appartement - Pièce" de type 1-N. Le ListController gère les instances de pieces, et il doit être inclus dans le contrôleur appartements. 
 * Lors de la récupération des pièces, le SlaveListController recherche la propriété de relation 1-N dans la classe métier appartement.<br/>
 * La liste retournée sera la collection de la relation (=ensemble des pièces de l'appartement sélectionné dans le contrôleur parent).<br/>
 * Seules les pièces liées à l'appartement en cours de traitement sont récupérées.
 * <br/>
 * Afin de gérer plusieurs relations de type 1-N entre les deux classes métier, il est possible d'indiquer la propriété qui gére cette relation.
 *
 */
public class SlaveListController extends ListController {
	/**
	 * Holds entities removed from the list since the last load, initialize or parent save;
	 * getTrash merges them with the inherited trash.
	 */
	protected Stack trash = new Stack();
	
	/** Propriété que contient le parent et qui le lie à la classe géré par ce contrôleur pour la relation 1-N */
	protected String parentProperty = null;
	
	/** Objet courant du contrôleur parent */
	private Object currentParentObject = null;


	/**
	 * Renvoie la classe métier du contrôleur parent.<br/>
	 * Si le modèle du contrôleur parent est un FormModel contenant un objet, on renvoie la classe de cet objet,
	 * sinon on renvoie la classe métier du contrôleur parent.
	 * @param businessController Contrôleur parent
	 * @return Classe du business object
	 */
	private Class extractBusinessClass(BusinessController businessController) {
		// The runtime class of the form's object is preferred, so the mapping lookup uses the
		// concrete class of the displayed bean rather than the declared business class.
		Class businessClass = null;
		Model model = businessController.getModel();
		if (model instanceof FormModel) {
			FormModel formModel = (FormModel) model;
			Object business = formModel.getObject();
			if (business == null)
				businessClass = businessController.getBusinessClass();
			else
				businessClass = business.getClass();
		} else 
			businessClass = businessController.getBusinessClass();
		return businessClass;
	}
	

	/**
	 * Charge les classes métiers, qui sont liée avec celle du contrôleur métier parent par une relation "1-N"
	 * @param stack 
	 */
	@Override
	protected Collection loadEntities(Stack stack) throws Exception {
		// The trash is emptied on every load, so deletions still pending before a reload are no
		// longer returned by getTrash.
		trash.clear();
		Collection collection = null;
		Controller container = getContainer();
		if (container instanceof BusinessController) {
			BusinessController businessController = (BusinessController) container;
			Class containerBusinessClass= extractBusinessClass(businessController);
			List properties = new ArrayList();
			// An explicit parentProperty skips the mapping lookup; when it is null, each
			// one-to-many property of the parent mapping that targets this controller's business
			// class is a candidate.
			if (parentProperty != null) {
				properties.add(parentProperty);
			} else {
				PersistenceService persistenceService = getBusinessDao().getPersistenceService();
				MappingConfiguration mappingConfiguration = persistenceService.getMappingConfiguration();
				ClassMapping containerClassMapping = mappingConfiguration.findClassMapping(containerBusinessClass);
				properties = containerClassMapping.getMatchingPropertyForClass(getBusinessClass(), OneToMany.class);
			}

			// Exactly one candidate is required: several raise an ambiguity error asking for
			// parentProperty, none raises a missing-link error.
			if (properties.isEmpty()|| properties.size() != 1) {
				if (properties.size()> 1){
					throw new OrionRuntimeException(
					String.format(" SlaveListController with ref %s can't choose the property to use among the properties %s." +
					" The attribute parentProperty must be used to raise the ambiguity.",
							getName(),
							properties.toString()));
				}
				throw new OrionRuntimeException(
					String.format(" SlaveListController with ref %s can't load the list of business objects."
						+ " There is no business link between %s and %s.",
						getName(),
						getBusinessClass().getName(),
						businessController.getBusinessClass().getName()));
			} else {
				String pName =(String) properties.iterator().next();
				// The resolved name is kept in parentProperty, so later loads reuse it without
				// searching the mapping again.
				this.parentProperty = pName;
				Collection selectedObjects = container.getSelection();
				// With an empty container selection the previously stored parent object is kept.
				if (!selectedObjects.isEmpty()){
					currentParentObject = selectedObjects.iterator().next();
				}
				if (currentParentObject != null) {
					try {
						collection = (Collection) BeanHelper.getPropertyValue(currentParentObject, pName);
						// A missing collection is replaced by a new empty list stored on the
						// parent, so the parent and this controller hold the same list instance.
						if (collection == null) {
							collection = new ArrayList();
							BeanHelper.setObjectProperty(currentParentObject, pName, collection);
						}
					} catch (Exception ex) {
						//Aucune collection liée
						collection = new ArrayList();
					}
				} else {
				collection = new ArrayList();
				}
			}
		}
		// Stays null when the container is not a BusinessController.
		return collection;
	}

	/**
	 * Traite la demande utilisateur d'effacement de classes métier.
	 */
	@Override
	protected void delete() throws Exception {
		Collection selection = getSelection();
		// Each selected entity breaks its associations; it goes to the trash only if it is then
		// absent from the list model.
		for (Iterator i =selection.iterator(); i.hasNext();) {
			Entity theEntity = (Entity) i.next();

			// casse l'association
			theEntity.breakAssociations();

			// On place la classe métier dans la corbeille uniquement si
			// elle ne figure plus dans le modèle de la liste.
			if (!listModel.getObjects().contains(theEntity)) {
				trash.add(theEntity);
			}
		}
		// signale le changement
		processControllerEvent(new ControllerEvent(this, "view modified", selection));
	}

	/**
	 * Ne fait rien
	 */
	@Override
	public void refresh(Collection selectedObjects) throws PersistenceException {
	}

	/**
	 * Gestion des ControllerEvent.
	 * Réinitialise la liste selon les événements du contrôleur parent et vide la corbeille
	 * lorsque l'objet parent est sauvegardé.
	 */
	@Override
	public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
		super.processControllerEvent(controllerEvent);
		Controller controller = controllerEvent.getSourceController();
		// Only events whose source is the container drive the checks below.
		if (controller == getContainer()) {
			if (controllerEvent.getType() == "object inspected") {
				processControllerEvent(new ControllerEvent(this, "do initialize", controllerEvent.getTarget()));
			}
			// After the parent is saved, the trash is emptied, the view is marked unmodified and
			// the save is fired again with this controller as source.
			if (controllerEvent.getType() == "object saved") {
				trash.clear();
				getView().setModified(false);
				fireControllerEvent(new ControllerEvent(this, "object saved", controllerEvent.getTarget()));
			}
			if (controllerEvent.getType() == "filtered") {
				getListModel().clear();
				setCurrentParentObject(null);
			}
		}
		// A page size change from a controller under the same container clears the list and
		// forgets the parent, so no row still refers to the previous parent.
		if ("ROWS_PER_PAGE_UPDATED".equals(controllerEvent.getType())) {
			Controller c = controller.getContainer();
			Controller container = getContainer();
			if (c.getName().equals(container.getName())) {
				// efface la liste pour ne pas en faire référence
				getListModel().clear();
				setCurrentParentObject(null);
			}
		}
		if ("DO_SELECT".equals(controllerEvent.getType())) {
			String name = controller.getName();
			Controller c = getContainer();
			// A selection made in the container's pager, named after the container with
			// "PagerCtrl" appended, clears the list the same way.
			if (name.equals(c.getName() + "PagerCtrl")) {
				getListModel().clear();
				setCurrentParentObject(null);
			}
		}
	}

	/**
	 * La pile métier de la navigation, avec au sommet l'objet courant du conteneur : le parent auquel une ligne
	 * collée (ou créée) est rattachée est celui que la fiche affiche.
	 */
	@Override
	protected Stack getBusinessStack() {
		Stack stack = super.getBusinessStack();
		Controller container = getContainer();
		Collection containerSelection = container == null ? null : container.getSelection();
		if (containerSelection != null && !containerSelection.isEmpty()) {
			Object current = containerSelection.iterator().next();
			// The container's first selected object is pushed only if it is not already on top, so
			// it is never pushed twice in a row.
			if (current != null && (stack.isEmpty() || stack.peek() != current)) {
				stack.push(current);
			}
		}
		return stack;
	}

	public String getParentProperty() {
		return parentProperty;
	}

	public void setParentProperty(String parentProperty) {
		this.parentProperty = parentProperty;
	}

	@Override
	public Stack getTrash() {
		// Returns a new stack on each call, this controller's trash first and then the inherited
		// one; changing it affects neither.
		Stack temp = new Stack();
		temp.addAll(trash);
		temp.addAll(super.getTrash());
		return temp;
	}


	/**
	 * Ne fait rien 
	 */
	protected void attachModel() throws Exception {
		// non géré par un modele
	}

	@Override
	protected void initialize() throws Exception {
		trash.clear();
		super.initialize();
	}

	/**
	 * Ajoute la bean cible à la classe métier du contrôleur parent par une relation 1 N
	 */
	@Override
	protected void assignObjectToModel(Object object) throws Exception {
		// Requires a BusinessController container with a non-empty selection; otherwise the cast
		// or next() throws. The first selected object becomes the parent.
		BusinessController businessController = (BusinessController) getContainer();
		Class parentClass = businessController.getBusinessClass();
		Object parentObject = businessController.getSelection().iterator().next();
		PropertyDescriptor descriptor = BeanHelper.getPropertyDescriptor(getBusinessClass(), parentClass);
		// Without a matching descriptor nothing is added and the view stays unmodified.
		if (descriptor != null) {
			Method method = descriptor.getWriteMethod();
			Object[] parameters = new Object[1];
			parameters[0] = parentObject;
			if (object instanceof Entity){
				Entity callback = (Entity) object;
				// Old associations are broken before the object is added to the list and linked to
				// its new parent.
				callback.breakAssociations();
			}		
			getListModel().addObject(object);
			// The parent is set through the write method only after the object is in the list
			// model.
			method.invoke(object, parameters);
			getView().setModified(true);
		}
	}

	public Object getCurrentParentObject() {
		return currentParentObject;
	}

	public void setCurrentParentObject(Object currentParentObject) {
		this.currentParentObject = currentParentObject;
	}
}

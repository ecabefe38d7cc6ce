/*
 * Creates a new object of the controller's business class and hands it on through the navigation
 * transition. execute refuses to run when something is already selected, asks the business DAO to
 * create the object in a fresh business context, and stores it in createdObject. getTransition
 * later adds that object to the transition's selection and clears the field. While the action is
 * being replayed, creation is skipped and only the inherited execution runs.
 */
package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.Transition;

import java.util.Collection;

/**
 * NewAction.java - Action de création.
 * 
 */
public class NewAction extends BusinessAction {

	/**
	 * Carries the newly created object from execute to getTransition, which consumes it and resets
	 * the field to null.
	 */
	protected Object createdObject;

	/**
	 * Construction de l'action.
	 */
	public NewAction() {
		super();
		setLabel(Messages.getMessage("action.business.NewAction.label"));
		setTooltip(Messages.getMessage("action.business.NewAction.tooltip"));
		setIcon(Messages.getMessage("action.business.NewAction.icon"));
	}

	/**
	 * Traitement de la création.
	 */
	@Transactional
	public Object execute() throws Exception {

		// During a replay the object is not created again.
		if (isReplaying()) {
			return super.execute();
		}

		/* vérification de selection */
		Collection selection = getController().getSelection();
		// The created object later becomes part of the transition's selection, so creation is
		// refused with a translated runtime error when a selection already exists.
		if (!selection.isEmpty()) {
			
			throw new OrionRuntimeException(
					Messages
							.getMessage("message.Messages.noneEmptySelectionError"));
		}

		/* recherche des entitées permettant de créer une entité */
		BusinessController bc = (BusinessController) getBaseController();
		// The context type is passed as BusinessContext.class. The raw Class cast lets the DAO
		// accept the controller's business class whatever its declared type.
		BusinessContext businessContext = bc
				.createBusinessContext(BusinessContext.class);
		Object object = bc.getBusinessDao().create(businessContext, (Class) bc
				.getBusinessClass());
		// l'objet créé est ajouté à la sélection dans getTransition()
		createdObject = object;

		return super.execute();
	}

	@Override
	@Transactional
	public boolean isReplayable() {
		return true;
	}

	@Override
	public Transition getTransition() {

		Transition transition = super.getTransition();
		// Consumes createdObject: it is appended to the transition's selection, and the field is
		// cleared so it is not carried into a later transition.
		transition.getSelection().add(createdObject);
		createdObject = null;
		return transition;
	}

}

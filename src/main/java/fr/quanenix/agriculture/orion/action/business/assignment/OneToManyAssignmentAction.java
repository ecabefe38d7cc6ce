package fr.quanenix.agriculture.orion.action.business.assignment;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.business.AssignmentAction;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.business.Entity;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.controller.list.SlaveListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.model.ListModel;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Action de sélection qui permet de dupliquer l'objet supérieur dans un attribut d'un ou plusieurs éléments sélectionnés dans la liste d'objets dans
 * l'ascendant.
 */
public class OneToManyAssignmentAction extends AssignmentAction {

    /**
     * Adds every guide-selected object to the opener's list and points its property for the pivot
     * class at the object selected in the list's container.
     */
    @Transactional
    @Override
    public Object execute() throws Exception {

        // Il doit y avoir quelque chose de sélectionné.
        Collection guideSelection = this.getController().getSelection();
        if (guideSelection.isEmpty()) {
            RuleReport report = new RuleReport();
            RuleMessage message = new RuleMessage(Messages.getMessage("message.Messages.emptySelectionError"));
            report.addMessage(message);
            throw new RuleException(report);
        }

        if (this.isSameOpener()) {

            // Contrôleur de liste qui a déclenché l'action.
            SlaveListController openerController = (SlaveListController) this.getOpenerController();

            // Récupération du modèle de liste qui modélise la liste d'associations.
            ListModel model = openerController.getListModel();

            // Récupération du bloc supérieur.
            BusinessController openerContainer = (BusinessController) openerController.getContainer();

            // Classe de l'objet supérieur.
            Class pivotClass = openerContainer.getBusinessClass();

            // Récupération de l'objet supérieur.
            Collection openerSelection = openerContainer.getSelection();
            // The container must have a selection, otherwise next() throws NoSuchElementException;
            // only its first object becomes the pivot.
            Object pivotObject = openerSelection.iterator().next();

            // Classe des objets de la liste d'associations.
            Class slaveElementClass = openerController.getBusinessClass();

            // Recherche du descripteur de la propriété à mettre à jour dans la liste d'association.
            PropertyDescriptor propertyDescriptor = BeanHelper.getPropertyDescriptor(slaveElementClass, pivotClass);
            // No property linking the element class to the pivot class: the message names both
            // classes.
            if (propertyDescriptor == null) {
                StringBuilder buffer = new StringBuilder();
                buffer.append(Messages.getMessage("action.business.assignment.OneToManyAssignmentAction.propertyNotFound"));
                buffer.append(pivotClass.getName());
                buffer.append(Messages.getMessage("action.business.assignment.OneToManyAssignmentAction.forClasse"));
                buffer.append(openerController.getBusinessClass().getName());
                throw new NullPointerException(buffer.toString());
            }

            Method method = propertyDescriptor.getWriteMethod();

            // Ajout depuis la sélection-dépôt.
            for (Object object : guideSelection) {
                // Objet à mettre à jour.
                if (object instanceof Business) {
                    // A Business object here must also be an Entity for this cast to succeed; its
                    // associations are broken before it joins the list.
                    Entity entity = (Entity) object;
                    entity.breakAssociations();
                }

                // Ajout de l'objet d'association à la liste.
                model.addObject(object);

                // Valeur à écrire : l'objet supérieur.
                Object[] arrayValues = new Object[1];
                arrayValues[0] = pivotObject;

                // Invoquer la méthode d'écriture pour remplacer la valeur actuelle.
                method.invoke(object, arrayValues);

                // Alerter le contrôleur qu'il et donc l'arbre qu'il a été modifié.
                openerContainer.getView().setModified(true);
            }

            // Notifier le bloc supérieur de l'affectation.
            ControllerEvent event = new ControllerEvent(this.getController(), "ASSIGNED", guideSelection);
            // One ASSIGNED event for the whole selection goes to the container, after every object
            // has been written.
            openerContainer.processControllerEvent(event);

            return super.execute();
        } else {
            throw new OrionRuntimeException(AssignmentAction.CONTEXT_MISSING);
        }

    }

}

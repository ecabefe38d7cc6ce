package fr.quanenix.agriculture.orion.action.business.assignment;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.business.AssignmentAction;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Action de sélection et dépôt qui permet de modifier une propriété d'une entité bloc supérieur avec le contexte en cours dont la sélection ne contient qu'un
 * seul élément.
 */
public class ManyToOneAssignmentAction extends AssignmentAction {

    /**
     * Writes the first guide-selected object into the source property of the first object selected
     * in the opener.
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

            // Contrôleur de l'ascendant.
            BusinessController openerController = (BusinessController) this.getOpenerController();
            PropertyDescriptor propertyDescriptor = getSourcePropertyDescriptor();
            // The source property must be writable, since its setter is invoked reflectively
            // below.
            Method method = propertyDescriptor.getWriteMethod();

            // Sélection dans l'ascendant.
            Collection openerSelection = this.getOpenerSelection();

            // Objet à mettre à jour.
            Object theSelectedObject = null;

            // Si quelque chose a été sélectionné dans l'ascendant.
            if ((openerSelection != null) && !openerSelection.isEmpty()) {

                // Objet à mettre à jour.
                theSelectedObject = openerSelection.iterator().next();

                // Par défaut on met null dans l'objet opener.
                Object[] arrayValues = new Object[1];

                // Objet actuellement sélectionné.
                if (!guideSelection.isEmpty()) {
                    // The empty guide selection was rejected above, so the first guide object is
                    // written; with three selected objects, the second and third are ignored.
                    Object theGuideValue = guideSelection.iterator().next();
                    arrayValues[0] = theGuideValue;
                }

                // Invoquer la méthode d'écriture pour remplacer la valeur actuelle.
                method.invoke(theSelectedObject, arrayValues);

                // Alerter le contrôleur qu'il et donc l'arbre qu'il a été modifié.
                openerController.getView().setModified(true);

                // Transmettre la modification de cet objet avec la sélection.
                ControllerEvent event = new ControllerEvent(this.getController(), "ASSIGNED", guideSelection);
                // The event carries the whole guide selection, even though only its first element
                // was written.
                openerController.processControllerEvent(event);

            }

            // With a null or empty opener selection, nothing is written, no event is sent, and the
            // parent's execute() still runs.
            return super.execute();
        } else {
            throw new OrionRuntimeException(AssignmentAction.CONTEXT_MISSING);
        }

    }

}

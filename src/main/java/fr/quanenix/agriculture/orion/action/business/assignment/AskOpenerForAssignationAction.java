package fr.quanenix.agriculture.orion.action.business.assignment;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.business.AssignmentAction;
import fr.quanenix.agriculture.orion.controller.AssignmentDatas;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.Collection;

/**
 * Action de base de sélection et dépôt, qui transmet la sélection au contrôleur de l'ascendant.
 */
public class AskOpenerForAssignationAction extends AssignmentAction {

    @Transactional
    @Override
    public Object execute() throws Exception {

        // Sélection dans l'assistant : il doit y avoir quelque chose de sélectionné.
        Collection selection = this.getController().getSelection();
        // An empty selection is a rule error reported through RuleException before anything in the
        // opener is read or changed.
        if (selection.isEmpty()) {
            RuleReport report = new RuleReport();
            RuleMessage message = new RuleMessage(Messages.getMessage("message.Messages.emptySelectionError"));
            report.addMessage(message);
            throw new RuleException(report);
        }

        // Without the opener context there is nowhere to send the selection, so CONTEXT_MISSING is
        // raised.
        if (this.isSameOpener()) {

            // On transmet au contrôleur de l'ascendant le nom de la propriété
            // que l'on souhaite mettre à jour.

            // Contrôleur de l'ascendant.
            BusinessController openerController = (BusinessController) this.getOpenerController();

            // Sélection dans l'ascendant.
            Collection openerSelection = this.getOpenerSelection();

            // Informations transmises de la mécanique de sélection-dépôt.
            AssignmentDatas datas = null;

            Object theSelectedObject = null;

            // A null or empty opener selection still sends the event, with a null target object;
            // only the first selected opener object is ever used.
            if ((openerSelection != null) && !openerSelection.isEmpty()) {
                theSelectedObject = openerSelection.iterator().next();
                datas = new AssignmentDatas(theSelectedObject, getParameters().getPropertyName(), selection);
            } else {
                datas = new AssignmentDatas(null, getParameters().getPropertyName(), selection);
            }

            // Déclencher la sélection-dépôt sur le contrôleur de l'ascendant.
            ControllerEvent event = new ControllerEvent(this.getController(), "DO_ASSIGNATION", datas);
            // The opener controller handles DO_ASSIGNATION before the parent's execute() runs.
            openerController.processControllerEvent(event);

            return super.execute();
        } else {
            throw new OrionRuntimeException(AssignmentAction.CONTEXT_MISSING);
        }

    }

    /**
     * Vérifie que la sélection du contrôleur en cours n'est pas vide.
     */
    @Transactional
    protected void checkSelectionNotEmpty() {
        // Same check as at the start of execute(), which does not call this method.
        if (this.getController().getSelection().isEmpty()) {
            RuleReport report = new RuleReport();
            RuleMessage message = new RuleMessage(Messages.getMessage("message.Messages.emptySelectionError"));
            report.addMessage(message);
            throw new RuleException(report);
        }
    }

}

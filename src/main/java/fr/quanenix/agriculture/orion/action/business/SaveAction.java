package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.ValidationContext;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.InternalMessage;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.message.Messenger;
import fr.quanenix.agriculture.orion.navigation.confirmation.PageWarningHandler;

/**
 * L'action permet de sauvegarder la business courante. Par défaut, l'action
 * <code>SaveAction</code> ne change pas la page courante après traitement
 * (l'outcome est positionné à <code>null</code> dans le constructeur).
 * <p>
 * La sauvegarde est déclenchée dans l'opération
 * {@link #execute()}, qui émet un événement <code>ControllerEvent</code> vers le contrôleur.
 * Après, le contexte de validation est joué : une alerte (warning) ou une
 * information de réussite (info) est affichée selon le résultat de la validation.
 * <p>
 * Une sauvergarde peut être intercerptée par un gestionnaire. Pour cela, il
 * suffit d'écouter les événement du contrôleur de la page concernée de type
 * <code>ControllerEvent</code>.
 */
public class SaveAction extends BusinessAction {

  public SaveAction() {
    // l'action ne change pas la page courante
    setOutcome(null);
    setLabel(Messages.getMessage("action.business.SaveAction.tooltip"));
    setTooltip(Messages.getMessage("action.business.SaveAction.tooltip"));
    setIcon(Messages.getMessage("action.business.SaveAction.icon"));
    // avec un gestionnaire générique
    if (getWarningHandler() == null) {
      setWarningHandler(new PageWarningHandler(null));
    }
  }

  @Override
  public Object execute() throws Exception {
    // intercepter la sauvegarde par d'autres traitements
    Controller controller = getController();
    // The event is processed before the validation context is read, so errors or warnings recorded
    // while handling it decide which message is added below.
    ControllerEvent controllerEvent = new ControllerEvent(controller, "do save object", this);
    controller.processControllerEvent(controllerEvent);
    // ajouter le message correspondant au résultat de la validation
    processValidationContext();
    // The parent result is returned unchanged; with the outcome set to null in the constructor,
    // the current page is kept.
    return super.execute();
  }

  /**
   * Joue le contexte de validation courant et ajoute le message de résultat.
   */
  protected void processValidationContext() {
    ValidationContext validationContext = BusinessContext.getCurrentValidationContext();
    Messenger messenger = getController().getApplicationSession().getMessenger();
    String infoMsg;
    // Either branch adds exactly one message, always at INFO severity; only its text differs.
    if (validationContext.containsErrorsOrWarningsAndMustCare()) {
      infoMsg = Messages.getMessage("message.Messages.saveActionWarning");
    } else {
      infoMsg = Messages.getMessage("message.Messages.saveActionOk");
    }
    messenger.addMessage(new InternalMessage(infoMsg, MessageSeverity.INFO));
  }
}

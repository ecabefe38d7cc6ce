/*
 * A link action that leads from a module's business data to the reports tied to a context id.
 * Execute first runs a SelectItemAction on the same controller. It then copies the controller's
 * selection into the session clipboard as BusinessTransfer objects, starts the navigation recorder
 * on the last transition, and marks the reports metadata for contextId as active. Only after these
 * steps does the inherited link execute run. Equality adds contextId to the inherited comparison.
 */
package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.orion.ContextHolder;
import fr.quanenix.agriculture.orion.action.navigation.LinkAction;
import fr.quanenix.agriculture.orion.action.navigation.SelectItemAction;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.context.MetadatasContext;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.datatransfer.BusinessTransfer;
import fr.quanenix.agriculture.orion.datatransfer.Clipboard;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.report.ContextMetadata;
import fr.quanenix.agriculture.orion.metadata.report.ReportsMetadata;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.Transition;
import fr.quanenix.agriculture.orion.security.authorization.aop.ActionAspect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * L'action permet de naviguer entre un jeu de données d'un module métier et les
 * états de sortie propre à ce module.
 */
public class ShowReportsAction extends LinkAction implements ContextHolder {

  /** L'identifiant de contexte permettant de lier un jeu de données métier à ses
   * rapports propres. */
  private String contextId;

  @Override
  public String getContextId() {
    return contextId;
  }

  @Override
  public void setContextId(String contextId) {
    this.contextId = contextId;
  }

  public ShowReportsAction() {
    setLabel(Messages.getMessage("action.business.ShowReportsAction.label"));
    setTooltip(Messages.getMessage("action.business.ShowReportsAction.tooltip"));
    setIcon(Messages.getMessage("action.business.ShowReportsAction.icon"));
  }

  /**
   * The steps run in a fixed order: select, fill the clipboard, record the navigation, prepare the
   * metadata, then follow the link.
   */
  @SuppressWarnings("unchecked")
  @Override
  public Object execute() throws Exception {
    // simuler la sélection d'un item
    SelectItemAction action = new SelectItemAction();
    action.setController(getController());
    ActionAspect.aspectOf().beforeExecuteAction(action);
    action.execute();

    // The cast requires the controller to be a BusinessController, otherwise a ClassCastException
    // is thrown.
    BusinessController businessController = (BusinessController)getController();
    Clipboard clipboard = getController().getApplicationSession().getClipboard();
    Collection<Business> businessCollection = businessController.getSelection();
    // Clearing first leaves the clipboard with only this selection, one transfer per selected
    // business; a null selection leaves it empty.
    clipboard.clear();
    clipboard.addTransfers(createBusinessTransfers(businessCollection));

    // préparer le navigateur pour visiter l'autre page
    NavigationContext navigationContext = getController().getNavigationContext();
    // The recorder starts from the most recent transition on the stack, with this action passed
    // along.
    Transition transition = navigationContext.getTransitionStack().getLastTransition();
    navigationContext.getNavigationRecorder().start(transition, this);

    // préparer les métadatas
    MetadatasContext metadatasContext = getBaseController(). // le contrôleur de la page de départ
      getApplicationSession().
      getMetadatasContext();
    // The metadata context comes from the base controller's session, not the current one.
    // ReportsMetadata is looked up by class, narrowed to the entry for contextId, and that entry
    // is added as active.
    ReportsMetadata reportsMetadata = (ReportsMetadata)metadatasContext.
      getMetadatasManager().
      getMetadata(ReportsMetadata.class);
    ContextMetadata contextMetadata = reportsMetadata.getContextMetadata(getContextId());
    metadatasContext.addActiveMetadata(contextMetadata);

    return super.execute();
  }

  /**
   * Wraps each element in a BusinessTransfer holding it as data, in iteration order. Null input
   * gives an empty list, and an element that is not a Business fails the cast.
   */
  public Collection createBusinessTransfers(Collection collection) {
    Collection tranfers = new ArrayList();
    if (collection != null) {
      for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
        Business business = (Business)iterator.next();
        BusinessTransfer businessTransfer = new BusinessTransfer();
        businessTransfer.setDatas(business);
        tranfers.add(businessTransfer);
      }
    }
    return tranfers;
  }

  @Override
  public boolean equals(Object obj) {
    // The other checks run only when the inherited equality already holds; any object that is not
    // a ShowReportsAction compares unequal.
    boolean result = super.equals(obj);
    if (result) {
      if (obj instanceof ShowReportsAction) {
        ShowReportsAction other = (ShowReportsAction)obj;
        if (other != null) {
          // A null contextId matches only another null id, so equals is never called on null.
          if (contextId != null) {
            result = result && contextId.equals(other.getContextId());
          } else {
            result = result && other.getContextId() == null;
          }
        } else {
          result = false;
        }
      } else {
        result = false;
      }
    }
    return result;
  }
}

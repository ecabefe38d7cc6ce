/*
 * Pastes the session clipboard into a list controller after a confirmation. Each clipboard entry
 * must be a BusinessTransfer that accepts the list's business class, and all entries are then
 * handed to the DAO's pasteAndSynchronize in a single call. The view is refreshed and the
 * clipboard emptied whether the paste succeeds or fails.
 */
package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.datatransfer.BusinessTransfer;
import fr.quanenix.agriculture.orion.datatransfer.DatatransferException;
import fr.quanenix.agriculture.orion.datatransfer.Transfer;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.confirmation.JavascriptConfirmationHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * PasteAction.java - action de copie clipboard -> view.
 * 
 */
public class PasteAction extends BusinessAction {

	public PasteAction() {
		super();
		setOutcome(null);
		setConfirmationHandler(new JavascriptConfirmationHandler(Messages
				.getMessage("action.business.PasteAction.pasteConfirmation")));
		setLabel(Messages.getMessage("action.business.PasteAction.label"));
		setTooltip(Messages.getMessage("action.business.PasteAction.tooltip"));
		setIcon(Messages.getMessage("action.business.PasteAction.icon"));
	}

	/**
	 * Traitement du collage.
	 */
	@Transactional
	public Object execute() throws Exception {
		ApplicationSession applicationSession = getBaseController()
				.getApplicationSession();
		Collection transfers = applicationSession.getClipboard()
				.getTransfers();

		// on lance une action système et donc on réalise l'action
		Iterator it = transfers.iterator();
		// The base controller is cast to ListController, so this action only works when attached
		// to a list.
		ListController listController = (ListController) getBaseController();
		Collection businessList = new ArrayList();
		Collection mementos = new ArrayList();
		try {
			// Every transfer is checked before anything is pasted. A single incompatible entry
			// aborts the whole paste with a DatatransferException whose text begins with that
			// transfer's string form.
			while (it.hasNext()) {
				Transfer transfer = (Transfer) it.next();

				// An entry that is not a BusinessTransfer throws a ClassCastException, which the
				// catch below also handles by clearing the clipboard.
				BusinessTransfer businessTranser = (BusinessTransfer) transfer;
				if (!businessTranser
						.isTranferable((Class) listController.getBusinessClass())) {
					throw new DatatransferException(businessTranser
							+ Messages
									.getMessage("action.business.PasteAction.isImpossible"));
				}

				// getDatas must return a Business instance; otherwise a ClassCastException is
				// thrown inside the same try block.
				Business business = (Business) businessTranser.getDatas();

				businessList.add(business);
				mementos.add(transfer);

			}

			BusinessContext businessContext = listController
					.createBusinessContext(BusinessContext.class);

			// An empty clipboard still reaches the DAO, with an empty collection of transfers.
			listController.getBusinessDao().pasteAndSynchronize(
					businessContext, mementos);

		} catch (Exception e) {
			// On failure the clipboard is cleared before the exception is rethrown, so the same
			// content cannot be pasted again.
			applicationSession.getClipboard().clear();
			throw e;
		} finally {
			// Runs on both paths, before the clipboard is cleared on success.
			doRefresh();
		}

		// on vide le clipboard
		applicationSession.getClipboard().clear();
		// Reached only after a successful paste, refresh and clipboard clear.
		return super.execute();
	}
}

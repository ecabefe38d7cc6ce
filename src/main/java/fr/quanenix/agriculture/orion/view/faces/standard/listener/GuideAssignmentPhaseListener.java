package fr.quanenix.agriculture.orion.view.faces.standard.listener;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * Ce listener déclenche immédiatement le rendu de la réponse, après la restauration de la vue, lorsque le paramètre de
 * requête orion.navigation.immediateRender vaut true. Le traitement habituel du formulaire soumis est alors
 * court-circuité.
 */
public class GuideAssignmentPhaseListener implements PhaseListener
{
	/** Version de la classe pour la sérialisation. */
	private static final long serialVersionUID = 1L;

	/**
	 * @see javax.faces.event.PhaseListener#afterPhase(javax.faces.event.PhaseEvent)
	 * {@inheritDoc}
	 */
	@Override
	public void afterPhase(final PhaseEvent event) {
		FacesContext fc = event.getFacesContext();
		String strImmediateRendering = (String) fc.getExternalContext().getRequestParameterMap()
				.get("orion.navigation.immediateRender");

		// Only the exact string "true" triggers. An absent parameter gives null, and "TRUE" does
		// not match. Calling renderResponse here skips validation, model update and application,
		// so the submitted values are not applied.
		if ("true".equals(strImmediateRendering)) {
			fc.renderResponse();
		}
	}

	/**
	 * @see javax.faces.event.PhaseListener#beforePhase(javax.faces.event.PhaseEvent)
	 * {@inheritDoc}
	 */
	@Override
	public void beforePhase(final PhaseEvent event) {
		// ne rien faire
	}

	/**
	 * @see javax.faces.event.PhaseListener#getPhaseId()
	 * {@inheritDoc}
	 */
	@Override
	public PhaseId getPhaseId() {
		// Runs after restore view, so the view tree exists when rendering is forced.
		return PhaseId.RESTORE_VIEW;
	}
}

package fr.quanenix.agriculture.orion.view.faces.core.listener;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.view.faces.core.group.GroupsRefHolder;
import fr.quanenix.agriculture.orion.view.faces.core.group.ViewGroupManager;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * 
 * Listener d'enregistrement des composants dans le gestionnaire de groupe d'ids.
 */
@Deprecated
public class GroupsPhaseListener implements PhaseListener {

	/**
	 * Gestionnaire de groupe d'ids.
	 */
	@Inject private ViewGroupManager viewGroupManager;

	@Override
	public PhaseId getPhaseId() {
		// Running before render response means every GroupsRefHolder in the view tree that is
		// about to be rendered gets registered before any markup is written.
		return PhaseId.RENDER_RESPONSE;
	}

	@Override
	public void afterPhase(PhaseEvent event) {
	}

	@Override
	public void beforePhase(PhaseEvent pe) {
		final UIViewRoot viewRoot = pe.getFacesContext().getViewRoot();
		// The walk starts at the view root, so the whole tree is visited on every render, and each
		// registration is keyed by that view id.
		this.registerComponentAndChilds(viewRoot.getViewId(), viewRoot);
	}
	
	/**
	 * Permet de recuperer tous les composants de la page pour l'injection et la liaison a la phase JSF idoine.
	 * 
	 * @param viewId viewId de la page
	 * @param uIComponent component fils ou component source
	 */
	private void registerComponentAndChilds(final String viewId, final UIComponent uIComponent) {
		if(uIComponent instanceof GroupsRefHolder) {
			final GroupsRefHolder currentComponent = (GroupsRefHolder) uIComponent; 
			// Holders whose group id list is null or empty are not registered, but their children
			// are still visited below.
			if(currentComponent.getGroupListIds() != null && currentComponent.getGroupListIds().size() > 0) {
				viewGroupManager.registerComponent(viewId, currentComponent);
			}
		}
		// This is a depth-first recursion, so stack depth follows tree depth. Children are walked
		// whether or not the parent is a holder.
		if(uIComponent.getChildren() != null && uIComponent.getChildren().size() > 0) {
			for (final UIComponent child : uIComponent.getChildren()) {
				registerComponentAndChilds(viewId, child);
			}
		}
	}
}

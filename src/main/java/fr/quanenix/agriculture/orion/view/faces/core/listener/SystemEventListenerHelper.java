package fr.quanenix.agriculture.orion.view.faces.core.listener;

import java.util.List;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.PostAddToViewEvent;
import javax.faces.event.PreRenderComponentEvent;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abonne un composant aux événements de la vue courante (UIViewRoot du FacesContext).
 * <p>
 * Appelé depuis les constructeurs des composants : la vue en cours de construction est alors celle du
 * FacesContext. Les composants ne traitent que les événements dont la source est la racine de vue :
 * PreRenderViewEvent (avant le rendu), PreRenderComponentEvent de la racine (début de son encodage) et
 * PostAddToViewEvent de la racine (publié par Mojarra à la fin de la construction de la vue). Les
 * abonnements de vue ne sont pas sauvés dans l'état : la vue, reconstruite à chaque requête, les refait.
 */
public final class SystemEventListenerHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemEventListenerHelper.class);

	private SystemEventListenerHelper() {
	}

	public static void registerForPreRenderViewEvent(SystemEventListener listener) {
		subscribeToViewEvent(PreRenderViewEvent.class, listener);
	}

	public static void registerForPostAddToViewEvent(SystemEventListener listener) {
		subscribeToViewEvent(PostAddToViewEvent.class, listener);
	}

	public static void registerForPreRenderComponentEvent(SystemEventListener listener) {
		subscribeToViewEvent(PreRenderComponentEvent.class, listener);
	}

	/**
	 * Without a FacesContext, or before the view root exists, nothing is subscribed and only a
	 * debug line is logged, so the caller gets no error.
	 */
	private static void subscribeToViewEvent(Class<? extends SystemEvent> eventClass, SystemEventListener listener) {
		FacesContext facesContext = FacesContext.getCurrentInstance();
		UIViewRoot viewRoot = (facesContext == null) ? null : facesContext.getViewRoot();
		if (viewRoot == null) {
			LOGGER.debug("Pas de vue courante : {} non abonné à {}", listener, eventClass.getSimpleName());
			return;
		}
		// UIViewRoot garde les doublons : un composant qui s'abonne deux fois ne l'est qu'une
		List<SystemEventListener> listeners = viewRoot.getViewListenersForEventClass(eventClass);
		// A null list means no listener for this event class yet. contains relies on the
		// listener's equals, so two equal instances count as one.
		if (listeners == null || !listeners.contains(listener)) {
			viewRoot.subscribeToViewEvent(eventClass, listener);
		}
	}
}

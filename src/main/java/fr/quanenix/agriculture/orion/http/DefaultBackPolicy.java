package fr.quanenix.agriculture.orion.http;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.InternalMessage;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.message.Messenger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Politique par défaut du bouton "précédent" : une action n'est traitée que si la page qui l'a soumise est
 * synchronisée avec son contexte de navigation, c'est-à-dire si c'est la dernière page rendue dans ce contexte (voir
 * {@link RequestHandler#processRequest}).
 * <ul>
 * <li>Une page soumise de nouveau par le bouton "recharger" (double soumission) n'est traitée que si
 * {@link #isReloadEnabled()} ;</li>
 * <li>une page plus ancienne, revenue par le bouton "précédent", n'est traitée que si {@link #isBackEnabled()}.</li>
 * </ul>
 * Une action refusée laisse un avertissement à l'utilisateur dans le Messenger de sa session.
 */
public class DefaultBackPolicy implements BackPolicy {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultBackPolicy.class);

    /** Gestionnaire de requête dont la politique dépend (à défaut, celui de la session de l'action). */
    private RequestHandler requestHandler;

    /** Traiter les actions soumises depuis une page revenue par le bouton "précédent". */
    private boolean backEnabled = false;

    /** Traiter de nouveau les actions d'une page soumise par le bouton "recharger". */
    private boolean reloadEnabled = false;

    /**
     * Without a request handler, the handler of the action's session is looked up on each call.
     */
    public DefaultBackPolicy() {
        super();
    }

    /**
     * @param requestHandler le gestionnaire de requête de la session
     */
    public DefaultBackPolicy(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    @Override
    public boolean canProcessAction(Action action) {
        ApplicationSession applicationSession = getApplicationSession(action);
        RequestHandler handler = requestHandler;
        // An explicitly given handler takes precedence over the session's one.
        if (handler == null && applicationSession != null) {
            handler = applicationSession.getRequestHandler();
        }
        if (handler == null || applicationSession == null) {
            // aucune requête suivie : rien ne permet de refuser l'action
            return true;
        }
        // A page in step with its navigation context is always processed, whatever the flags say.
        if (applicationSession.isSynchro()) {
            return true;
        }
        // A reload and a back-button submission are judged separately. Both flags are false by
        // default, so any outdated submission is refused. For example, with reloadEnabled true and
        // backEnabled false, a double submission passes but an older page does not.
        boolean accepted = handler.isReloadButtonPressed() ? reloadEnabled : backEnabled;
        if (!accepted) {
            LOGGER.info("Action {} refusée : la page (séquence {}) n'est pas la dernière rendue dans le contexte {}",
                    action, handler.getBrowserRequestId(), handler.getActiveNavigationContextName());
            // The refusal holds even when the session has no Messenger to warn the user.
            Messenger messenger = applicationSession.getMessenger();
            if (messenger != null) {
                messenger.addMessage(new InternalMessage(Messages.getMessage("http.DefaultBackPolicy.outdatedPage"),
                        MessageSeverity.WARN));
            }
        }
        return accepted;
    }

    private ApplicationSession getApplicationSession(Action action) {
        // The session is searched in order: the action's controller, then the request handler,
        // then the current Context. A null action is accepted.
        Controller controller = action == null ? null : action.getController();
        if (controller != null && controller.getApplicationSession() != null) {
            return controller.getApplicationSession();
        }
        if (requestHandler != null && requestHandler.getApplicationSession() != null) {
            return requestHandler.getApplicationSession();
        }
        Context context = Context.getCurrentContext();
        // Null here leads canProcessAction to accept the action.
        return context == null ? null : context.getApplicationSession();
    }

    public RequestHandler getRequestHandler() {
        return requestHandler;
    }

    public void setRequestHandler(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    public boolean isBackEnabled() {
        return backEnabled;
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    public boolean isReloadEnabled() {
        return reloadEnabled;
    }

    public void setReloadEnabled(boolean reloadEnabled) {
        this.reloadEnabled = reloadEnabled;
    }

}

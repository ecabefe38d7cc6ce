/*
 * A do-nothing FacesContext, so that a component can be used outside rendering without a running
 * JSF application, mainly to compute its client id for its displayed and disabled states.
 * install() makes a new instance the thread's current context, and uninstall() clears it; each
 * install should be matched by an uninstall. Every getter returns null, false or an empty
 * iterator. Every setter and action method ignores its input, so the context never holds state.
 */
package fr.quanenix.agriculture.orion.security;

import java.util.Collections;
import java.util.Iterator;

import javax.faces.application.FacesMessage;
import javax.faces.application.FacesMessage.Severity;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;

/**
 * Contexte JSF courant sans requête ni vue : ce que demande un composant hors rendu (son identifiant client pour
 * ses états affiché/désactivé). Sans application, sans kit de rendu, sans messages.
 */
public class HeadlessFacesContext extends FacesContext {

    /** Devient le contexte JSF courant du thread. */
    public static void install() {
        // setCurrentInstance is the protected static hook of FacesContext; it binds the instance
        // to the calling thread, so only code on this thread sees it.
        setCurrentInstance(new HeadlessFacesContext());
    }

    /** Le thread n'a plus de contexte JSF courant. */
    public static void uninstall() {
        // Clearing is needed because the binding is per thread: without it, later code on the same
        // thread would still get this context from getCurrentInstance.
        setCurrentInstance(null);
    }

    @Override
    public javax.faces.application.Application getApplication() {
        // Any caller that goes on to use the application, external context or render kit gets null
        // here and fails, so only code paths that skip them can run.
        return null;
    }

    @Override
    public Iterator<String> getClientIdsWithMessages() {
        // Empty iterators rather than null let callers loop over messages without a null check.
        return Collections.emptyIterator();
    }

    @Override
    public ExternalContext getExternalContext() {
        return null;
    }

    @Override
    public Severity getMaximumSeverity() {
        return null;
    }

    @Override
    public Iterator<FacesMessage> getMessages() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<FacesMessage> getMessages(String clientId) {
        return Collections.emptyIterator();
    }

    @Override
    public RenderKit getRenderKit() {
        return null;
    }

    @Override
    public boolean getRenderResponse() {
        return false;
    }

    @Override
    public boolean getResponseComplete() {
        return false;
    }

    @Override
    public ResponseStream getResponseStream() {
        return null;
    }

    @Override
    public void setResponseStream(ResponseStream responseStream) {
    }

    @Override
    public ResponseWriter getResponseWriter() {
        return null;
    }

    @Override
    public void setResponseWriter(ResponseWriter responseWriter) {
    }

    @Override
    public UIViewRoot getViewRoot() {
        return null;
    }

    @Override
    public void setViewRoot(UIViewRoot root) {
    }

    /**
     * Messages are dropped, which keeps the three message getters consistent: they report none
     * even after addMessage.
     */
    @Override
    public void addMessage(String clientId, FacesMessage message) {
    }

    @Override
    public void release() {
    }

    @Override
    public void renderResponse() {
    }

    @Override
    public void responseComplete() {
    }
}

package fr.quanenix.agriculture.orion.context;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.Scope;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.OrionRuntimeException;

/**
 * Portee "session" du noyau : un bean est un attribut de la session HTTP du contexte courant, range sous
 * son nom (Context.destroyContext y retrouve les controleurs).
 */
public class HttpSessionScope implements Scope {

    private static HttpSession getHttpSession() {
        Context context = Context.getCurrentContext();
        HttpSession httpSession = context == null ? null : context.getHttpSession();
        // Throws instead of returning null, so a bean of this scope is never created outside a
        // request. DefaultApplicationSession.getSessionBean catches this and falls back.
        if (httpSession == null) {
            throw new OrionRuntimeException("Pas de session HTTP dans le contexte courant");
        }
        return httpSession;
    }

    @Override
    public Object get(String name, ObjectFactory<?> objectFactory) {
        HttpSession httpSession = getHttpSession();
        Object bean = httpSession.getAttribute(name);
        if (bean == null) {
            bean = objectFactory.getObject();
            // Stored under the bean name, which is the attribute name Context.destroyContext looks
            // up.
            httpSession.setAttribute(name, bean);
        }
        return bean;
    }

    @Override
    public Object remove(String name) {
        HttpSession httpSession = getHttpSession();
        Object bean = httpSession.getAttribute(name);
        // Returns the bean that was removed, or null if there was none.
        httpSession.removeAttribute(name);
        return bean;
    }

    @Override
    public void registerDestructionCallback(String name, Runnable callback) {
        // les beans de session sont liberes avec la session HTTP
    }

    @Override
    public Object resolveContextualObject(String key) {
        return null;
    }

    @Override
    public String getConversationId() {
        // The conversation is the HTTP session, so its id is the HTTP session id.
        return getHttpSession().getId();
    }

}

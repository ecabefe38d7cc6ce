/*
 * Exposes localized messages to pages as a read-only map under the bean name Messages. Each get
 * resolves the key through Messages.getMessage in the locale of the injected ApplicationSession,
 * or in the JVM default locale when no session is present. The remaining Map operations hold no
 * data.
 */
package fr.quanenix.agriculture.orion.view.faces.core.policy;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.i18n.Messages;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;

/**
 * Objet utiliser pour le chargement des messages dans les pages xhtml.
 */
@ManagedBean(name = "Messages")
@ApplicationScoped
public class MessagesViewPolicy implements Map {

	/**
	 * Holds the injected session. get builds a new instance on every lookup, and its field stays
	 * null unless the injection mechanism fills it.
	 */
	class SessionInjector {
		@Inject ApplicationSession applicationSession;
		public ApplicationSession getApplicationSession() {
			return applicationSession;
		}
	}
	
    @Override
    public Object get(final Object key) {
        // A null key yields null without any message lookup.
        if (key == null) {
            return null;
        }

        Object result = null;
        try {
        	
        	SessionInjector sessionInjector = new SessionInjector();
        	
        	ApplicationSession applicationSession = sessionInjector.getApplicationSession();
    
        	Locale locale = Locale.getDefault();
        	
	    	if(applicationSession != null) {
		    	locale = applicationSession.getLocale();
	    	}
        	
			result = Messages.getMessage(locale, key.toString());
		} catch (MissingResourceException e) {
			// A missing message comes back as the key wrapped in question marks, so "title" gives
			// "???title???" instead of an exception.
			result = new StringBuilder("???").append(key).append("???").toString();
		}
        
        return result;
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean containsKey(final Object key) {
        // Always false, so key presence cannot be tested through this map.
        return false;
    }

    @Override
    public boolean containsValue(final Object value) {
        return false;
    }

    @Override
    public Set entrySet() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Set keySet() {
        return null;
    }

    @Override
    public Object put(final Object key, final Object value) {
        return null;
    }

    @Override
    public void putAll(final Map t) {
    }

    @Override
    public Object remove(final Object key) {
        return null;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public Collection values() {
        return null;
    }
}

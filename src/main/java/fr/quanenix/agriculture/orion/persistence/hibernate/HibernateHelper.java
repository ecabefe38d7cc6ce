/*
 * Static checks for Hibernate proxies: whether an object is a proxy at all, and whether a proxy's
 * lazy initializer has yet to load its target entity.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;

/**
 * Helpers to detect Hibernate proxies and their initialization state.
 */
public class HibernateHelper {

    public static boolean isHibernateProxy(Object object) {
        return (object instanceof HibernateProxy);
    }

    /**
     * Takes an already typed proxy, so callers can first test with isHibernateProxy and then cast.
     */
    public static boolean isHibernateProxyUninitialized(HibernateProxy hibernateProxy) {
        LazyInitializer lazyInitializer = hibernateProxy.getHibernateLazyInitializer();
        return lazyInitializer.isUninitialized();
    }
    
}

package fr.quanenix.agriculture.orion;

import fr.quanenix.agriculture.o2.kernel.BeanNameAware;
import fr.quanenix.agriculture.orion.context.ApplicationSession;

/**
 * 
 * Une interface pour les éléments qui ont besoin d'une ApplicationSession.
 * 
 */
public interface SessionAware extends BeanNameAware {

    /**
     * The same ApplicationSession type that Context keeps in the HTTP session under
     * ApplicationSession.ID.
     */
    ApplicationSession getApplicationSession();

    void setApplicationSession( ApplicationSession applicationSession );
}

package fr.quanenix.agriculture.orion;

/**
 * Pour lier un Objet à une application particulière.
 * 
 */
public interface ContextHolder {

    /**
     * The interface sets no format for the id; it only ties the object to one application.
     */
    public String getContextId();

    public void setContextId( String contextId );
}

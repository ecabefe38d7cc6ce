package fr.quanenix.agriculture.orion;

/**
 * Vue associée à un controller : encadre un template ou un composant.
 * 
 */
public interface View {

    String getLabel();

    void setLabel( String label );

    String getShortLabel();

    void setShortLabel( String shortLabel );

    boolean isModified();

    void setModified( boolean b );

    void update();

    void initialize();

    /**
     * Context.destroyContext calls this for each controller view reachable from the HTTP session's
     * attributes.
     */
    void clean();

    @Deprecated
    void setControllerName( String controllerName );

    @Deprecated
    String getControllerName();

}

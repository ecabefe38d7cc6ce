package fr.quanenix.agriculture.orion;

import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.ControllerListener;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Controllers kept as HTTP session attributes have their views cleaned, children included, when
 * Context.destroyContext runs.
 */
public interface Controller extends SessionAware {

    NavigationContext getNavigationContext();

    void addAction( Action action );

    List getActions();

    void addController( Controller controller );

    void addControllerListener( ControllerListener l );

    /**
     * Distribue les événements à tous les listeners enregistrés sur le controller.
     * 
     * Cette méthode doit être appelée pour provoquer la distribution d'événements naviguant upwards.
     */
    void fireControllerEvent( ControllerEvent event ) throws Exception;

    /**
     * Traite un événements, sans le distribuer aux listeners enregistrés sur le controller.
     * 
     * Cette méthode doit être appelée pour provoquer la distribution d'événements naviguant downwards.
     */
    void processControllerEvent( ControllerEvent event ) throws Exception;

    Controller getContainer();

    Collection getControllerListeners();

    /**
     * Context.cleanAllViews casts every value of this map to Controller, so only controllers may
     * be stored as values.
     */
    Map getControllers();

    String getName();

    View getView();

    void setContainer( Controller controller );

    void setName( String name );

    void setView( View view );

    Collection getSelection();

    void setSelection( Collection selection );

    /**
     * Trouve le controller parent qui est de type donné, ou null si aucun controller de ce type n'est trouvé comme
     * parent.
     */
    Controller findParentController( Class clazz );

}

package fr.quanenix.agriculture.orion.navigation;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.event.NavigationListener;
import fr.quanenix.agriculture.orion.view.ViewSelector;

import java.util.Map;

/**
 * ID is the constant the manager is registered and looked up by. Renaming its value breaks those
 * lookups.
 */
public interface NavigationFlowManager {

    /** NavigationContextManagerBean id */
    public static final String ID = "navigationFlowManager";

    public ApplicationSession getApplicationSession();

    /**
     * Is used by calling action from view layer
     * 
	 * @param action
	 * @return view URL (as String) or View object
	 * @throws Exception
	 */
	public Object processAction(Action action) throws Exception;

    /**
     * Returns NavigationContext for the given navigation context name
     * 
     * @param navigationContextName
     * @return navigation context , null if not found.
     */
    public NavigationContext getNavigationContext(String navigationContextName);

    public Map getNavigationContexts();

    public void removeNavigationContext(String navigationContextName);

    /**
     * The name given here is the key that getNavigationContext and removeNavigationContext take to
     * find this context again.
     */
    public void addNavigationContext(String navigationContextName,
            NavigationContext navigationContext);

    /**
     * Accessor method to unique navigationContext mapped with Sequence
     * 
     * @return HttpNavigationContext
     */
    public NavigationContext createNavigationContext();

    /**
     * The argument is a context name, even though the parameter is called navigationContext.
     */
    public NavigationContext createNavigationContext(String navigationContext);

    public ViewSelector getViewSelector();

    public void setViewSelector(ViewSelector viewSelector);

    /**
     * Adds a new NavigationListener
     * 
     * @param navigationListener
     *            The navigationListener to add.
     */
    public void addNavigationListener(NavigationListener navigationListener);

    /**
     * Replays a transition.
     * 
     * @param transition
     *            the transition to replay
     * @return a view or a url
     */
    public Object replayTransition(Transition transition) throws Exception;

}

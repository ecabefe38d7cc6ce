package fr.quanenix.agriculture.orion.navigation;

import fr.quanenix.agriculture.orion.controller.PageController;

import java.util.Map;
import java.util.Stack;

/**
 * Named navigation state: page sequence, transition stack, history, executed actions, parameters,
 * recorder and per-controller states. The three key constants are the strings under which the
 * context, the page sequence and the immediate-render flag are stored in maps. Changing a value
 * breaks any code that reads that key. Unlike HttpNavigationContext, this contract offers no
 * setter for the executed actions or the recorder.
 */
public interface NavigationContext {

    /**
     * Key in global parameters map for navigation context instance
     */
    public static final String NAVIGATION_CONTEXT_KEY = "orion.navigation.context";
    
    /**
     * Key in navigation context map for page sequence
     */
    public static final String PAGE_SEQUENCE_KEY = "orion.navigation.pageSeq";
    
    /**
     * Flag KEY for deferred rendering.
     */
    public static final String IMMEDIATE_RENDER_KEY = "orion.navigation.immediateRender";    

    /**
     * gets name of this navigation context
     * 
     * @return the name of this navigationContext
     */
    public String getName();

    /**
     * Returns the page sequence (parameters.pageSeq not local
     * 
     * @return pageSequence
     */
    public long getPageSequence();

    /**
     * Sets notlocal pageSequence
     * 
     * @param pageSequence
     *            The pageSequence to set.
     */
    public void setPageSequence(long pageSequence);

    /**
     * Gets Current Page Controller
     * 
     * @return Returns the currentPageController.
     */
    public PageController getCurrentPageController();

    /**
     * @param currentPageController
     *            the current page Controller to set.
     */
    public void setCurrentPageController(
            PageController currentPageController);

    /**
     * @return Returns the transitionStack.
     */
    public TransitionStack getTransitionStack();

    /**
     * @param transitionStack
     *            The transitionStack to set.
     */
    public void setTransitionStack(TransitionStack transitionStack);

    /**
     * return executable pool (ie: excuted actions)
     * 
     * @return the executedActions stack
     */
    public Stack getExecutedActions();

    /**
     * @return Returns the history.
     */
    public History getHistory();

    /**
     * @param history
     *            The history to set.
     */
    public void setHistory(History history);

    /**
     * @return Returns the parameters.
     */
    public NavigationContextParameters getParameters();

    /**
     * @param parameters
     *            The parameters to set.
     */
    public void setParameters(NavigationContextParameters parameters);

    /**
     * gets current instance of NavigationRecorder
     * 
     * @return navigationRecorder instance
     */
    public NavigationRecorder getNavigationRecorder();

    /**
     * @return Returns the stupid map containing the different states for every controller.
     * Avoid using this structure.
     */
    public Map getStates();

}

package fr.quanenix.agriculture.orion.navigation;

import fr.quanenix.agriculture.orion.controller.PageController;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Holds one named navigation context's state. Fields are plain references with no locking, and the
 * getters return the live objects rather than copies.
 */
public class HttpNavigationContext implements NavigationContext {
	/** Name of this navigation context */
	private String name;

	/** Inter contexts page precedence number */
	protected long pageSequence;

	/**
	 * Navigation recorder.
	 */
	private NavigationRecorder navigationRecorder = new NavigationRecorder();

	/** History of this Navigation Context */
	protected History history = new History();

	/** TransitionStack of this Navigation Context */
	protected TransitionStack transitionStack = new TransitionStack();

	/** Last view used */
	protected Object lastView;

	/** Current page controller */	
	private PageController currentPageController;

	/** Executed actions "executable pool" */
	protected Stack executedActions = new Stack();

	/** Navigation context parameters */
	protected NavigationContextParameters parameters;

	/** Contains the different states variables for each controller working with this NavigationContext */
	protected Map states = new HashMap();
	
	/**
	 * @return Returns the parameters.
	 */
	public NavigationContextParameters getParameters() {
		return this.parameters;
	}

	/**
	 * @param assignmentInfos The parameters to set.
	 */
	public void setParameters(NavigationContextParameters assignmentInfos) {
		this.parameters = assignmentInfos;
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            name of this HttpNavigationContext
	 */
	public HttpNavigationContext(String name) {
		// With this constructor, pageSequence stays 0, lastView and parameters stay null, and the
		// transition stack starts empty.
		this.name = name;
	}
	
	/**
	 * Constructor
	 * 
	 * @param name
	 *            name of this HttpNavigationContext
	 * @param pageSequence
	 *            not local pageSequence
	 */
	public HttpNavigationContext(String name, long pageSequence, TransitionStack transitionStack, Object lastView) {
		this.name = name;
		this.pageSequence = pageSequence;
		// The stack is copied so pushes and pops here leave the caller's stack alone. The
		// Transition entries themselves are the same objects in both stacks. A null
		// transitionStack throws NullPointerException here.
		this.transitionStack = transitionStack.cloneTransitionStack();
		this.lastView = lastView;
	}

	/**
	 * @return Returns the transitionStack.
	 */
	public TransitionStack getTransitionStack() {
		return this.transitionStack;
	}
	/**
	 * @param transitionStack
	 *            The transitionStack to set.
	 */
	public void setTransitionStack(TransitionStack transitionStack) {
		this.transitionStack = transitionStack;
	}
	/**
	 * @return Returns the history.
	 */
	public History getHistory() {
		return this.history;
	}
	/**
	 * @param history
	 *            The history to set.
	 */
	public void setHistory(History history) {
		this.history = history;
	}

	/**
	 * @return Returns the pageSequence.
	 */
	public long getPageSequence() {
		return this.pageSequence;
	}

	/**
	 * @param pageSequence
	 *            The pageSequence to set.
	 */
	public void setPageSequence(long pageSequence) {
		this.pageSequence = pageSequence;
	}

	/**
	 * @return Returns the lastView.
	 */
	public Object getLastView() {
		return this.lastView;
	}

	/**
	 * @param lastView
	 *            The lastView to set.
	 */
	public void setLastView(Object lastView) {
		this.lastView = lastView;
	}

	/**
	 * @return Returns the currentPageController.
	 */
	public PageController getCurrentPageController() {
		return this.currentPageController;
	}

	/**
	 * @param currentPageController
	 *            The currentPageController to set.
	 */
	public void setCurrentPageController(PageController currentPageController) {
		this.currentPageController = currentPageController;
	}

	/**
	 * Executed action replaying stack
	 * 
	 * @return the last executed actions stack
	 */
	public Stack getExecutedActions() {
		// Callers get the live stack, so anything they push or pop changes this context's replay
		// state.
		return this.executedActions;
	}

	/**
	 * @param executedActions
	 *            The executedActions stack to set.
	 */
	public void setExecutedActions(Stack executedActions) {
		this.executedActions = executedActions;
	}

	/**
	 * gets name of this navigation context
	 * 
	 * @return the name of this navigationContext
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Each context starts with its own recorder. Code that keeps a reference to the old one will
	 * miss a replacement made through setNavigationRecorder.
	 */
	public NavigationRecorder getNavigationRecorder() {
		return navigationRecorder;
	}

	/**
	 * @param navigationRecorder
	 *            The navigationRecorder to set.
	 */
	public void setNavigationRecorder(NavigationRecorder navigationRecorder) {
		this.navigationRecorder = navigationRecorder;
	}

	/**
	 * There is no setter, so callers change this map in place. Keys and values are untyped, and
	 * every controller sharing the context shares this one map.
	 */
	public Map getStates() {
		return states;
	}

}

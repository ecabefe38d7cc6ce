package fr.quanenix.agriculture.orion.navigation;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.business.Business;

import java.util.Iterator;
import java.util.Stack;

/**
 * Transition stack management class
 */
public class TransitionStack extends Stack {

    /**
     * Serialization version id
     */
    private static final long serialVersionUID = 3688502195117371700L;

    /**
     * Search for source Controller from sourceController
     * @param sourceController the controller looked for within the stack
     * @return the 1-based position of the sourceController counted from the
     *         top of the current Stack, -1 if not found
     */
    @Transactional
    public final synchronized int searchSourceController(
            Controller sourceController) {
        // The whole scan holds the stack's lock, so other synchronized Vector calls cannot change
        // the size between size() and get(). The scan runs from the top down, so the nearest match
        // wins. The position is size() - i: in a stack of 5, index 4 gives 1 and index 0 gives 5,
        // the same convention as Stack.search. Entries with no selected controller are skipped.
        int searchSourceController = -1;
        for (int i = size() - 1; i >= 0; i--) {
            Transition transition = (Transition) get(i);
            Controller currentSourceController = transition
                    .getSelectedController();
            if (currentSourceController != null
                    && currentSourceController.equals(sourceController)) {
                searchSourceController = size() - i;
                break;
            }
        }
        return searchSourceController;
    }

    /**
     * Returns the selected controller of the last transition, null if the
     * stack is empty.
     * @return last source controller
     */
    public final Controller getLastSourceController() {
        // An empty stack returns null instead of letting peek throw EmptyStackException.
        if (!this.empty()) {
            Transition transitionStackEntry = (Transition) peek();
            return transitionStackEntry.getSelectedController();
        } else {
            return null;
        }
    }

    /**
     * Calculates the business stack, based on the transitions' selections
     * 
     * @return <strong> sourceControllerStack </strong>, new Stack
     * @see Business
     */
    public final Stack getBusinessStack() {
        Stack sourceControllerStack = new Stack();
        for (int i = 0; i < this.size(); i++) {
            Transition transition = (Transition) this.get(i);
            // Only the first element of each selection counts, and only if it is a Business. Which
            // element comes first depends on the selection's collection type. Walking from index 0
            // up keeps the oldest transition at the bottom of the result.
            if (!transition.getSelection().isEmpty()) {
                Object currentObject = transition.getSelection().iterator()
                        .next();
                if (currentObject != null
                        && currentObject instanceof Business) {
                    sourceControllerStack.push(currentObject);
                }
            }
        }
        return sourceControllerStack;
    }

    /**
     * Returns the last transition on the transition stack, null if the stack is
     * empty.
     * 
     * @return transition lastTransition
     */
    public final Transition getLastTransition() {
        Transition lastTransition = null;
        if (!this.isEmpty()) {
            lastTransition = (Transition) this.peek();
        }
        return lastTransition;
    }

    /**
     * Clones transitionStack -> new Stack <strong> cloneTransitionStack
     * </strong>
     * @return the cloned Stack
     */
    @Transactional
    public TransitionStack cloneTransitionStack() {
        // This is a shallow copy: a new stack holding the same Transition objects. The iterator
        // runs from index 0 and add appends, so the order is kept.
        TransitionStack cloneTransitionStack = new TransitionStack();
        for (Iterator iterator = this.iterator(); iterator.hasNext();) {
            Transition transition = (Transition) iterator.next();
            cloneTransitionStack.add(transition);
        }
        return cloneTransitionStack;
    }

}

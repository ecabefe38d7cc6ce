package fr.quanenix.agriculture.orion.navigation;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Action;

/**
 * Records the current transition.
 * 
 */
public class NavigationRecorder {

    /**
     * Is there an ongoing transition ?
     */
    private boolean started;
    
    /**
     * Source Action of this transition.
     */
    private Action sourceAction;
    
    /**
     * Source Transition being recorded.
     */
    private Transition sourceTransition;
    
    /**
     * Sets the source of the transition currently beeing recorded.
     * @param sourceTransition the transition beeing executed.
     * @param sourceAction the action source of the transition. 
     */
    @Transactional
    public void start(Transition sourceTransition, Action sourceAction) {
        // Any recording in progress is overwritten without checking started, so its source action
        // and transition are lost.
        this.sourceAction = sourceAction;
        this.sourceTransition = sourceTransition;
        this.started = true;
    }
    
    /**
     * Stops the recording of the transition. 
     */
    @Transactional
    public void stop() {
        // Both sources are cleared along with the flag, so a stopped recorder holds no stale
        // action or transition.
        this.sourceAction = null;
        this.sourceTransition = null;
        this.started = false;
    }
    
    /**
     * Accesses the recorded source Action.
     * @return the recorded source action.
     */
    public Action getSourceAction() {
        return sourceAction;
    }

    /**
     * Sets the recorded source Action.
     * @param sourceAction the recorded source action to set.
     */
    public void setSourceAction(Action sourceAction) {
        this.sourceAction = sourceAction;
    }

    /**
     * Accesses the recorded source Transition.
     * @return the recorded source transition.
     */
    public Transition getSourceTransition() {
        return sourceTransition;
    }

    /**
     * Sets the recorded source Transition.
     * @param sourceTransition the recorded transition to set.
     */
    public void setSourceTransition(Transition sourceTransition) {
        this.sourceTransition = sourceTransition;
    }
    
    /**
     * Returns true if the context is in a middle of recording a transition.
     * @return true if the context is actually recording a transition.
     */
    @Transactional
    public boolean isStarted() {
        return started;
    }

    /**
     * Sets the state of the current transition.
     * @param started the started state to set. 
     */
    public void setStarted(boolean started) {
        // Only the flag changes here. started can then be true with null sources, or false with
        // sources still set. Only start and stop keep the three fields in step.
        this.started = started;
    }

}

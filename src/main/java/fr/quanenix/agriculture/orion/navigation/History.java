package fr.quanenix.agriculture.orion.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Historique d'un contexte de navigation : les transitions empilées successivement, dans l'ordre, y compris celles
 * que les retours arrière ont depuis retirées de la pile. Seules les {@link #getMaxSize() maxSize} dernières sont
 * gardées.
 */
public class History implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Taille maximale par défaut de l'historique. */
    public static final int DEFAULT_MAX_SIZE = 50;

    private final LinkedList<Transition> transitions = new LinkedList<Transition>();

    private int maxSize = DEFAULT_MAX_SIZE;

    /**
     * Ajoute une transition à l'historique, en oubliant les plus anciennes au-delà de la taille maximale.
     */
    public synchronized void add(Transition transition) {
        // Null is ignored, so the history never holds null and a null from getLastTransition only
        // means that it is empty.
        if (transition == null) {
            return;
        }
        transitions.addLast(transition);
        trim();
    }

    /**
     * @return les transitions de l'historique, de la plus ancienne à la plus récente (copie).
     */
    public synchronized List<Transition> getTransitions() {
        // The copy is taken under the lock, so callers can iterate it without holding the lock.
        return Collections.unmodifiableList(new ArrayList<Transition>(transitions));
    }

    /**
     * @return la dernière transition de l'historique, null s'il est vide.
     */
    public synchronized Transition getLastTransition() {
        return transitions.isEmpty() ? null : transitions.getLast();
    }

    public synchronized int size() {
        return transitions.size();
    }

    public synchronized boolean isEmpty() {
        return transitions.isEmpty();
    }

    public synchronized void clear() {
        transitions.clear();
    }

    public synchronized int getMaxSize() {
        return maxSize;
    }

    public synchronized void setMaxSize(int maxSize) {
        if (maxSize < 1) {
            throw new IllegalArgumentException("La taille de l'historique doit être positive : " + maxSize);
        }
        this.maxSize = maxSize;
        // Shrinking takes effect at once: with 50 transitions held, setMaxSize(10) drops the 40
        // oldest.
        trim();
    }

    private void trim() {
        // The oldest go first. With maxSize 50, the 51st add drops the first transition.
        while (transitions.size() > maxSize) {
            transitions.removeFirst();
        }
    }

}

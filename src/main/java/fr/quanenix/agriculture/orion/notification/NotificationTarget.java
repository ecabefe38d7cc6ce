package fr.quanenix.agriculture.orion.notification;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Destination d'une {@link Notification} : la vue où mène la notification lorsque l'utilisateur l'ouvre (un outcome
 * de navigation ou un chemin de vue, par exemple {@code /reports/view.xhtml}), avec ses paramètres de requête.
 */
public class NotificationTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    /** L'outcome de navigation ou le chemin de la vue visée. */
    private String outcome;

    /** Les paramètres passés à la vue visée, dans leur ordre d'ajout. */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    /**
     * @param outcome l'outcome de navigation ou le chemin de la vue visée
     */
    public NotificationTarget(final String outcome) {
        // The outcome may be null; toString then prints "null".
        this.outcome = outcome;
    }

    /**
     * @param outcome l'outcome de navigation ou le chemin de la vue visée
     * @param parameters les paramètres passés à la vue
     */
    public NotificationTarget(final String outcome, final Map<String, String> parameters) {
        this(outcome);
        if (parameters != null) {
            // The entries are copied, so later changes to the caller's map do not affect this
            // target.
            this.parameters.putAll(parameters);
        }
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(final String outcome) {
        this.outcome = outcome;
    }

    /**
     * @return les paramètres de la vue visée (non modifiable)
     */
    public Map<String, String> getParameters() {
        // A read-only view, not a copy: parameters added afterwards show up in it.
        return Collections.unmodifiableMap(parameters);
    }

    /**
     * Ajoute (ou remplace) un paramètre de la vue visée.
     * 
     * @param name le nom du paramètre
     * @param value sa valeur
     * @return cette destination
     */
    public NotificationTarget addParameter(final String name, final String value) {
        // Replacing an existing name keeps its original position in the order.
        parameters.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        // Example: outcome "/reports/view.xhtml" with parameter id=7 gives
        // "/reports/view.xhtml{id=7}"; without parameters it gives just the outcome.
        return parameters.isEmpty() ? String.valueOf(outcome) : outcome + parameters;
    }
}

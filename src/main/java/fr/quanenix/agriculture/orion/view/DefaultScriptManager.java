package fr.quanenix.agriculture.orion.view;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Gestionnaire de scripts par défaut : garde, dans l'ordre d'ajout et sans doublon, les scripts demandés par les
 * actions jusqu'au prochain rendu, qui les écrit dans la page puis vide le gestionnaire ({@link #reset()}).
 */
public class DefaultScriptManager implements ScriptManager, Serializable {

    private static final long serialVersionUID = 1L;

    /** Scripts à écrire lors du prochain rendu. */
    private final Set<String> scripts = new LinkedHashSet<String>();

    /**
     * Ajoute un script ; un script vide ou déjà présent est ignoré.
     */
    @Override
    public synchronized void addScript(final String script) {
        // A null or blank script is ignored rather than stored.
        if (script == null) {
            return;
        }
        String trimmed = script.trim();
        if (trimmed.length() > 0) {
            // The trimmed text is the set key, so "init() " and "init()" count as one script.
            // Insertion order is kept.
            scripts.add(trimmed);
        }
    }

    @Override
    public synchronized void reset() {
        scripts.clear();
    }

    /**
     * @return les scripts, chacun terminé par un point-virgule et suivi d'un retour à la ligne ; une chaîne vide s'il
     *         n'y en a pas.
     */
    @Override
    public synchronized String getScripts() {
        StringBuilder builder = new StringBuilder();
        for (Iterator<String> iterator = scripts.iterator(); iterator.hasNext();) {
            String script = iterator.next();
            builder.append(script);
            // No semicolon is added after a trailing ';' or '}'. "init()" is written as
            // "init();\n", and "function f(){}" as "function f(){}\n".
            if (!script.endsWith(";") && !script.endsWith("}")) {
                builder.append(';');
            }
            builder.append('\n');
        }
        return builder.toString();
    }

}

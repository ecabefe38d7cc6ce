package fr.quanenix.agriculture.orion.view;

/**
 * Script manager gathers all the scripts used by the application.
 */
public interface ScriptManager {

    /**
     * Add (use) a new script.
     * 
     * @param script Script to add.
     */
    void addScript(final String script);

    /**
     * Reset all scripts.
     */
    void reset();

    /**
     * Generate inlined code for scripts use.
     * 
     * @return Inlined scripts.
     */
    String getScripts();

}

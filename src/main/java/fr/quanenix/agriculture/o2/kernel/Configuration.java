package fr.quanenix.agriculture.o2.kernel;

import java.util.Map;

/**
 * Construit un noyau a partir de fichiers de configuration
 */
public interface Configuration {

    /**
     * Parameters read by configure(), such as the names of auxiliary files.
     */
    void setParameters(Map<String, Object> parameters);

    /**
     * Same as the two-argument form with no default configuration.
     */
    Kernel configure(String configurationFile) throws Exception;

    /**
     * @param configurationFile configuration de l'application
     * @param defaultConfigurationFile configuration par defaut, surchargee par la premiere
     */
    Kernel configure(String configurationFile, String defaultConfigurationFile) throws Exception;

}

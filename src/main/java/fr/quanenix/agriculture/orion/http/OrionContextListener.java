package fr.quanenix.agriculture.orion.http;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.helper.OrionHelper;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Démarrage et arrêt d'Orion avec l'application web.
 * <p>
 * Au démarrage : le noyau est configuré par la classe que nomme le paramètre de contexte
 * {@value #CONFIGURATION_CLASS_PARAMETER} (par défaut {@link OrionHelper#DEFAULT_CONFIGURATION_CLASSNAME}) avec le
 * fichier du noyau de l'application que nomme {@value #CONFIGURATION_FILE_PARAMETER} (lu après les valeurs par
 * défaut), puis démarré ; l'application Orion est démarrée et attachée au contexte de servlets, où
 * {@link fr.quanenix.agriculture.orion.Context} la retrouve à chaque requête. À l'arrêt, l'application puis le noyau
 * sont arrêtés.
 */
public class OrionContextListener implements ServletContextListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(OrionContextListener.class);

    /** Paramètre de contexte : le fichier du noyau de l'application (classpath) */
    public static final String CONFIGURATION_FILE_PARAMETER = "fr.quanenix.agriculture.orion.KERNEL_CONFIGURATION_FILE";

    /** Paramètre de contexte : la classe de configuration du noyau */
    public static final String CONFIGURATION_CLASS_PARAMETER = "fr.quanenix.agriculture.orion.KERNEL_CONFIGURATION_CLASS";

    /** Attribut du contexte de servlets : le noyau démarré */
    public static final String KERNEL_ATTRIBUTE = Kernel.class.getName();

    @Override
    public void contextInitialized(ServletContextEvent event) {
        ServletContext servletContext = event.getServletContext();
        String configurationFile = servletContext.getInitParameter(CONFIGURATION_FILE_PARAMETER);
        String configurationClass = servletContext.getInitParameter(CONFIGURATION_CLASS_PARAMETER);
        // A missing or blank class parameter falls back to the default class. The chosen name is
        // trimmed when it is passed on below.
        if (configurationClass == null || configurationClass.trim().isEmpty()) {
            configurationClass = OrionHelper.DEFAULT_CONFIGURATION_CLASSNAME;
        }
        LOGGER.info("Démarrage d'Orion : noyau {} ({})", configurationFile, configurationClass);
        Kernel kernel = null;
        try {
            kernel = OrionHelper.startKernel(configurationClass.trim(),
                    configurationFile == null ? null : configurationFile.trim());
            // The kernel is published before the application starts. If any later step fails, the
            // catch block finds the kernel, removes the attribute and stops it, so no half-started
            // kernel stays attached.
            servletContext.setAttribute(KERNEL_ATTRIBUTE, kernel);
            Application application = OrionHelper.startApplication(kernel);
            // A null application means the kernel has no Application bean. Throwing here sends it
            // through the same cleanup as any other startup failure.
            if (application == null) {
                throw new IllegalStateException("Le noyau ne déclare pas de bean " + Application.class.getName());
            }
            OrionHelper.attachToWebApp(servletContext, application);
            LOGGER.info("Orion démarré : {}", application);
        } catch (Exception e) {
            LOGGER.error("Échec du démarrage d'Orion", e);
            if (kernel != null) {
                servletContext.removeAttribute(KERNEL_ATTRIBUTE);
                kernel.stop();
            }
            // Rethrown so that a failed startup reaches the container and is not left as only a
            // log line.
            throw new IllegalStateException("Échec du démarrage d'Orion : " + e.getMessage(), e);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        ServletContext servletContext = event.getServletContext();
        // The instanceof check also covers a missing attribute, for example after a failed
        // startup. A failure to stop the application is only logged, so the kernel below is still
        // stopped.
        Object application = servletContext.getAttribute(Application.class.getName());
        if (application instanceof Application) {
            try {
                ((Application) application).stop();
            } catch (RuntimeException e) {
                LOGGER.error("Échec de l'arrêt de l'application", e);
            }
            OrionHelper.detachFromWebApp(servletContext);
        }
        // The kernel stops after the application, the reverse of the startup order.
        Object kernel = servletContext.getAttribute(KERNEL_ATTRIBUTE);
        if (kernel instanceof Kernel) {
            servletContext.removeAttribute(KERNEL_ATTRIBUTE);
            ((Kernel) kernel).stop();
        }
        LOGGER.info("Orion arrêté");
    }
}

/*
 * Defines an application's lifecycle and services: it is named, started and stopped, holds a
 * Kernel, hands out named Factory instances and ApplicationSession objects, and accepts listeners.
 */
package fr.quanenix.agriculture.orion;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.event.ApplicationListener;
import fr.quanenix.agriculture.orion.i18n.Messages;

public interface Application {

    static final String APPLICATION_BOOT_FAILURE = Messages.getMessage( "Application.application_boot_failure" );

    String getName();

    void setName( String name );

    void start();

    /** True if the application has completely started. */
    boolean hasStarted();

    void stop();

    void setKernel( Kernel kernel );

    Kernel getKernel();

    /**
     * Context.initHttpSession calls this for each new HTTP session and stores the result in that
     * session.
     */
    ApplicationSession createApplicationSession();

    Factory getFactory( String name );

    void addApplicationListener( ApplicationListener applicationListener );

}

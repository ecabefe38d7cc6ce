package fr.quanenix.agriculture.orion.helper;

import fr.quanenix.agriculture.o2.kernel.Configuration;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import javax.servlet.ServletContext;

/**
 * Helper class for simple-use of Orion.
 * 
 *
 */
public final class OrionHelper {
    /**
     * Default kernel configuration classname
     */
	public static String DEFAULT_CONFIGURATION_CLASSNAME = "fr.quanenix.agriculture.o2.kernel.spring.SpringConfiguration";
	/**
	 * Default kernel configuration filename
	 */
	public static String DEFAULT_CONFIGURATION_FILE = "fr/quanenix/agriculture/orion/kernel/defaults/kernel-config.xml";
	/**
	 * Hidden constructor
	 */
	private OrionHelper() {
		super();
	}
	
	/**
	 * Flexible creation of a context: configure and start the kernel and start
	 * the application.
	 * 
	 * @param kernelConfigurationFilename
	 *            the Kernel configuration filename
	 * @return a Context instance
	 * @throws Exception
	 */
	public static Context createContext(final String kernelConfigurationFilename)
			throws Exception {

		// This goes through startKernel, so unlike createSimpleContext the kernel also gets the
		// env.properties parameter and the default configuration file.
		final Application application = startApplication(DEFAULT_CONFIGURATION_CLASSNAME,
				kernelConfigurationFilename);

		final Context context = createContextAndSession(application);
		// The new context becomes current only after the application and session exist, so an
		// exception earlier leaves the previous current context in place.
		Context.setCurrentContext(context);
		return context;
	}

	/**
	 * Flexible creation ofa context: configure and start the kernel and start
	 * the application.
	 * 
	 * @param kernelConfigurationFilename
	 *            the Kernel configuration filename
	 * @return a Context instance
	 * @throws Exception
	 */
	public static Context createSimpleContext(final String kernelConfigurationFilename)
			throws Exception {

		// The simple kernel uses only the given file and the stylesheet parameter, without
		// DEFAULT_CONFIGURATION_FILE or env.properties.
		Kernel k = startSimpleKernel(kernelConfigurationFilename);

		final Application application = startApplication(k);

		final Context context = createContextAndSession(application);
		Context.setCurrentContext(context);
		return context;
	}

	/**
	 * Helper method to quickly start the kernel.
	 * 
	 * The configuration classname is the default One:
	 * fr.quanenix.agriculture.o2.kernel.spring.SpringConfiguration
	 * 
	 * @param kernelConfigurationFilename
	 *            the kernel configuration filename
	 * @return the kernel
	 * @throws Exception
	 */
	public static Kernel startSimpleKernel(final String kernelConfigurationFilename) throws Exception {
		// DEFAULT_CONFIGURATION_CLASSNAME is public and not final and is read at call time, so
		// changing it affects every later call.
		final Class<?> configClass = Class.forName(DEFAULT_CONFIGURATION_CLASSNAME);
		final Configuration configuration = (Configuration)configClass.newInstance();

		final Map<String, Object> configurationParameters = new HashMap<String, Object>();
		configurationParameters.put("fr.quanenix.agriculture.o2.kernel.spring.SpringConfigurationStyleSheet",
				"META-INF/custom-orion-meta-spring.xsl");
		configuration.setParameters(configurationParameters);
		final Kernel kernel = configuration.configure(kernelConfigurationFilename);
		kernel.start();
		return kernel;
	}

	/**
	 * Helper method to quickly start the kernel.
	 * 
	 * @param kernelConfigurationClassname
	 *            the kernel configuration classname
	 * @param kernelConfigurationFilename
	 *            the kernel configuration filename
	 * @return the kernel
	 * @throws Exception
	 */
	public static Kernel startKernel(final String kernelConfigurationClassname,
			final String kernelConfigurationFilename) throws Exception {
		final Class<?> configClass = Class.forName(kernelConfigurationClassname);
		final Configuration configuration = (Configuration)configClass.newInstance();

		final Map<String, Object> configurationParameters = new HashMap<String, Object>();
		configurationParameters.put("fr.quanenix.agriculture.o2.kernel.spring.SpringConfigurationStyleSheet",
				"META-INF/custom-orion-meta-spring.xsl");
		configurationParameters.put("fr.quanenix.agriculture.o2.kernel.spring.EnvFileName", "env.properties");
		configuration.setParameters(configurationParameters);
		// The caller's file and DEFAULT_CONFIGURATION_FILE are passed together to a single
		// configure call.
		final Kernel kernel = configuration.configure(kernelConfigurationFilename,
				DEFAULT_CONFIGURATION_FILE);
		kernel.start();
		return kernel;
	}

	/**
	 * Helper method to quickly start the application.
	 * 
	 * @param kernelConfigurationClassname
	 *            the kernel configuration classname
	 * @param kernelConfigurationFilename
	 *            the kernel configuration filename
	 * @return the application
	 * @throws Exception
	 */
	public static Application startApplication(final String kernelConfigurationClassname,
			final String kernelConfigurationFilename) throws Exception {
		final Kernel kernel = startKernel(kernelConfigurationClassname, kernelConfigurationFilename);
		final Application application = startApplication(kernel);
		return application;
	}


	/**
     * Instantiate and start an application withing the kernel.
     *
     * @param kernel the kernel
     * @return the application
     */
	public static Application startApplication(final Kernel kernel) {
		final Application application = (Application)kernel.getBean(Application.class.getName());
		// With no Application bean, null is returned and nothing is started.
		// createContextAndSession then yields a context with neither application nor session.
		if (application != null) {
			application.setKernel(kernel);
			application.start();
		}
		return application;
	}

	/**
	 * @return the default kernel configuration
	 */
	public static Configuration getDefaultConfiguration() {
		try {
			final Class<?> configClass = Class.forName(DEFAULT_CONFIGURATION_CLASSNAME);
			return (Configuration)configClass.newInstance();
		} catch (final Exception e) {
			// Any failure, such as a missing class, yields null rather than an exception.
			return null;
		}
	}

	/**
	 * Attach the application to the web application context (servlet context).
	 * This operation does not start the application.
	 * 
	 * @param servletContext
	 *            the servlet context on which the application will be attached
	 * @param application
	 *            the application to be attached
	 */
	public static void attachToWebApp(final ServletContext servletContext, final Application application) {
		// The application takes the servlet context's display name, which is null when none is
		// declared.
		application.setName(servletContext.getServletContextName());
		// The application is stored under the Application class name; getApplicationFromWebApp and
		// detachFromWebApp use the same key.
		servletContext.setAttribute(Application.class.getName(), application);
	}

	/**
	 * Retreive the application from the web application context.
	 * 
	 * @param servletContext
	 *            the servlet context from which the application will be
	 *            retreived
	 * @return application
	 */
	public static Application getApplicationFromWebApp(final ServletContext servletContext) {
		return (Application)servletContext.getAttribute(Application.class.getName());
	}

	/**
	 * Detach the application from the web application context.
	 * 
	 * @param servletContext
	 *            the servlet context from which the application will be
	 *            retreived
	 */
	public static void detachFromWebApp(final ServletContext servletContext) {
		servletContext.removeAttribute(Application.class.getName());
	}

	/**
	 * Create a context and its associated application session from the
	 * application.
	 * 
	 * @param application
	 *            the application from which the context will be created
	 * @return the context
	 */
	public static Context createContextAndSession(final Application application) {
		final Context context = new Context();
		if (application != null) {
			context.setApplication(application);
			context.setApplicationSession(application.createApplicationSession());
		}
		return context;
	}
	
	/**
	 * Load a service using {@link ServiceLoader}
	 *
	 * @param service
	 * @return the service implementation
	 */
	public static <T> T loadService(final Class<T> service) {
		ServiceLoader<T> loader = ServiceLoader.load(service);
		Iterator<T> it = loader.iterator();
		if (it.hasNext()) {
			// Only the first provider found is returned, and null when none is registered.
			return it.next();
		}
		return null;
	}
}

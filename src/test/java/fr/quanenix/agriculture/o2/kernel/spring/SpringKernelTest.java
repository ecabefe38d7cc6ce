/*
 * Starts a kernel before each test from kernel-test.xml read over Orion's default configuration,
 * fetches the WorkService and the recording listener, and stops the kernel after each test. The
 * tests cover @Inject on kernel beans and on objects made with new, the events around
 * @Transactional methods, configure and dispose callbacks, beans registered from a template
 * definition, and the precedence between the application file, the defaults file, env properties,
 * system properties and a stylesheet. Tests that build their own kernel start it and stop it in a
 * finally block.
 */
package fr.quanenix.agriculture.o2.kernel.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.transaction.impl.TransactionalEvent;

/**
 * Le noyau Spring demarre par SpringConfiguration depuis un fichier de test lu par-dessus la configuration
 * par defaut d'Orion ; @Inject et @Transactional tisses a la construction.
 */
public class SpringKernelTest {

    private static final String PACKAGE = "fr/quanenix/agriculture/o2/kernel/spring/";

    private static final String DEFAULTS = "fr/quanenix/agriculture/orion/kernel/defaults/kernel-config.xml";

    private Kernel kernel;

    private WorkService service;

    private RecordingTransactionalListener listener;

    @Before
    public void startKernel() throws Exception {
        // The first argument is the application file and the second is the defaults file it is
        // read over.
        kernel = new SpringConfiguration().configure(PACKAGE + "kernel-test.xml", DEFAULTS);
        kernel.start();
        // The service is looked up by its fully qualified class name, the same name the injection
        // tests compare against.
        service = (WorkService) kernel.getBean(WorkService.class.getName());
        listener = (RecordingTransactionalListener) kernel.getBean("transactionalListener");
    }

    @After
    public void stopKernel() {
        // configuredAtStartDisposedAtStop already stops the kernel itself, so in that test stop
        // runs a second time here.
        kernel.stop();
    }

    @Test
    public void injectByNameAndByTypeOnKernelBean() {
        InjectedObject injected = (InjectedObject) kernel.getBean("injected");
        assertSame(kernel, injected.getKernel());
        assertSame(service, injected.getWorkService());
        assertSame(listener, injected.getListener());
    }

    @Test
    public void injectOnObjectMadeWithNew() {
        // The object is made with new, not by the kernel. The first assertion shows workService
        // was already set when the constructor body read it.
        InjectedObject.Sub injected = new InjectedObject.Sub();
        assertSame(service, injected.getWorkServiceAtConstruction());
        assertSame(listener, injected.getListener());
        // The protected kernel field is declared in InjectedObject, so this checks that inherited
        // @Inject fields are filled for a subclass instance.
        assertSame(kernel, injected.inheritedKernel());
        // An inner class instance needs its outer object. Its own @Inject field is filled as well.
        assertSame(listener, injected.new Part().getPartListener());
    }

    @Test
    public void transactionalMethodSendsBeforeAndAfter() {
        // work upper-cases its input, here "ble" to "BLE". The listener must see exactly one
        // BEFORE and then one AFTER.
        assertEquals("BLE", service.work("ble"));
        assertEquals(List.of(TransactionalEvent.BEFORE, TransactionalEvent.AFTER), whens());
        assertTrue(listener.getEvents().get(0).getSignature().contains("work"));
        // The first event's caller is the service bean itself.
        assertSame(service, listener.getEvents().get(0).getCaller());
    }

    @Test
    public void throwingTransactionalMethodSendsAfterThrowing() {
        IllegalStateException failure = new IllegalStateException("echec");
        try {
            // The exception must reach the caller unchanged, and the second event must carry that
            // same instance.
            service.fail(failure);
            fail();
        } catch (IllegalStateException e) {
            assertSame(failure, e);
        }
        assertEquals(List.of(TransactionalEvent.BEFORE, TransactionalEvent.AFTER_THROWING), whens());
        assertSame(failure, listener.getEvents().get(1).getThrowable());
    }

    @Test
    public void configuredAtStartDisposedAtStop() {
        assertTrue(service.isConfigured());
        assertFalse(service.isDisposed());
        // Stopping the kernel calls dispose on the bean.
        kernel.stop();
        assertTrue(service.isDisposed());
        // l'aspect n'a plus de noyau : la methode s'execute sans evenement
        listener.getEvents().clear();
        // The events are cleared first, so an empty list proves this call produced none.
        service.work("x");
        assertTrue(listener.getEvents().isEmpty());
    }

    @Test
    public void registeredBeanInheritsFromTemplate() {
        // The template's values, such as the name "modele", reach the new bean. The "prototype"
        // scope makes each getBean return a new instance.
        kernel.registerBean("page", kernel.createBeanDefinition("workTemplate", WorkService.class.getName(), "prototype"));
        WorkService page = (WorkService) kernel.getBean("page");
        assertEquals("modele", page.getName());
        assertTrue(page.isConfigured());
        assertNotSame(page, kernel.getBean("page"));
        // The template itself is not available as a bean under its own name.
        assertFalse(kernel.containsBean("workTemplate"));
        // une portee encore inconnue ("session") n'empeche ni l'enregistrement ni le type
        kernel.registerBean("sessionPage", kernel.createBeanDefinition("workTemplate", WorkService.class.getName(), "session"));
        // The type can be read even though "session" is a scope this kernel does not know yet.
        assertSame(WorkService.class, kernel.getBeanType("sessionPage"));
        // Registering beans of the same class leaves the bean found by class name unchanged.
        assertSame(service, kernel.getBean(WorkService.class.getName()));
    }

    @Test
    public void applicationFileOverridesDefaultBean() throws Exception {
        SpringConfiguration configuration = new SpringConfiguration();
        Map<String, Object> parameters = new HashMap<String, Object>();
        // The env file supplies property values and the stylesheet parameter names the transform
        // used while reading the configuration files.
        parameters.put(SpringConfiguration.ENV_FILE_NAME_PARAMETER, PACKAGE + "kernel-test-env.properties");
        parameters.put(SpringConfiguration.STYLESHEET_PARAMETER, "META-INF/custom-orion-meta-spring.xsl");
        configuration.setParameters(parameters);
        Kernel other = configuration.configure(PACKAGE + "kernel-test-override.xml", PACKAGE + "kernel-test-defaults.xml");
        other.start();
        try {
            // "bonjour" comes from the override file. "au revoir" comes from the defaults file
            // because the override does not redefine it.
            assertEquals("bonjour", other.getBean("salutation"));
            assertEquals("au revoir", other.getBean("adieu"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void systemPropertyWinsOverEnvFile() throws Exception {
        SpringConfiguration configuration = new SpringConfiguration();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SpringConfiguration.ENV_FILE_NAME_PARAMETER, PACKAGE + "kernel-test-env.properties");
        parameters.put(SpringConfiguration.STYLESHEET_PARAMETER, "META-INF/custom-orion-meta-spring.xsl");
        configuration.setParameters(parameters);
        // comme mvn jetty:run -Dorion.pg.database=... sur le fichier env.properties de l'application
        System.setProperty("kernel.test.salutation", "salut");
        // The system property was set before configure, so it beats the env file's value. The
        // finally block clears it so later tests do not see it.
        try {
            Kernel other = configuration.configure(PACKAGE + "kernel-test-override.xml", PACKAGE + "kernel-test-defaults.xml");
            other.start();
            try {
                assertEquals("salut", other.getBean("salutation"));
            } finally {
                other.stop();
            }
        } finally {
            System.clearProperty("kernel.test.salutation");
        }
    }

    @Test
    public void stylesheetAppliedToNonSpringFile() throws Exception {
        SpringConfiguration configuration = new SpringConfiguration();
        // Only a stylesheet is given here. It turns the non-Spring meta file into bean
        // definitions, and "meta" is the value it produces.
        configuration.setParameters(Map.of(SpringConfiguration.STYLESHEET_PARAMETER, PACKAGE + "kernel-test-meta.xsl"));
        Kernel other = configuration.configure(PACKAGE + "kernel-test-meta.xml", PACKAGE + "kernel-test-defaults.xml");
        other.start();
        try {
            assertEquals("meta", other.getBean("salutation"));
            assertEquals("au revoir", other.getBean("adieu"));
        } finally {
            other.stop();
        }
    }

    /**
     * Reduces the recorded events to their when values, so whole sequences can be compared with
     * List.of.
     */
    private List<String> whens() {
        List<String> whens = new ArrayList<String>();
        for (TransactionalEvent event : listener.getEvents()) {
            whens.add(event.getWhen());
        }
        return whens;
    }

}

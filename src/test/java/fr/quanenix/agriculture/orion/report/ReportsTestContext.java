/*
 * Builds the shared environment for the report tests in a fixed order. First it starts a writable
 * Tomcat WebDAV server on a free local port and publishes that port's URL as a system property.
 * Next it creates the farm schema and the Orion context from kernel-test.xml. Finally it saves two
 * farms with three parcels in one committed transaction. stop tears this down in reverse order.
 */
package fr.quanenix.agriculture.orion.report;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.helper.OrionHelper;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Farm;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Person;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;

/**
 * Le départ des tests des rapports : un serveur WebDAV (WebdavServlet de Tomcat, sur 127.0.0.1, en écriture) pour la
 * cible fichier, la base des exploitations remplie (Tilleuls : ZA-1 150, ZA-2 80 ; Verger : ZB-1 200), puis
 * {@link OrionHelper#createContext(String)} sur kernel-test.xml de ce paquet.
 */
final class ReportsTestContext {

    static final String KERNEL = "fr/quanenix/agriculture/orion/report/kernel-test.xml";

    /**
     * Embedded Tomcat hosting only the WebDAV servlet.
     */
    final Tomcat webdav = new Tomcat();

    /**
     * Temporary directory served at /dav; tests read written reports directly from it.
     */
    final Path davRoot;

    final Context context;

    ReportsTestContext() throws Exception {
        // Used as the document base of the /dav context, so files written over WebDAV land here.
        davRoot = Files.createTempDirectory("orion-dav");
        webdav.setBaseDir(Files.createTempDirectory("orion-tomcat").toString());
        Connector connector = new Connector();
        // Port 0 makes Tomcat pick a free port; the real port is read after start at 292.
        connector.setPort(0);
        connector.setProperty("address", "127.0.0.1");
        webdav.setConnector(connector);
        org.apache.catalina.Context dav = webdav.addContext("/dav", davRoot.toString());
        Wrapper servlet = Tomcat.addServlet(dav, "webdav", new WebdavServlet());
        // readonly false allows PUT, which the file target needs.
        servlet.addInitParameter("readonly", "false");
        servlet.addInitParameter("listings", "true");
        dav.addServletMappingDecoded("/*", "webdav");
        webdav.start();
        // Set before createContext at 295, so configuration loaded afterwards can read the actual
        // URL.
        System.setProperty("orion.test.dav.url", "http://127.0.0.1:" + connector.getLocalPort() + "/dav");

        // The schema must exist before the context opens its persistence service.
        FarmDatabase.createSchema();
        context = OrionHelper.createContext(KERNEL);
        Person alice = new Person("Alice");
        Farm tilleuls = new Farm("Tilleuls", alice);
        tilleuls.addParcel("ZA-1", 150);
        tilleuls.addParcel("ZA-2", 80);
        Farm verger = new Farm("Verger", alice);
        verger.addParcel("ZB-1", 200);
        PersistenceService service = context.getApplicationSession().getDefaultPersistenceService();
        Transaction transaction = service.getTransaction();
        service.save(tilleuls);
        service.save(verger);
        // The commit makes the three parcels visible to the list query and to the SQL in the
        // report tests.
        transaction.commit();
    }

    void stop() throws Exception {
        // The finally block clears the current context and stops Tomcat even if stopping the
        // application or kernel throws.
        try {
            context.getApplication().stop();
            context.getKernel().stop();
        } finally {
            Context.setCurrentContext(null);
            webdav.stop();
            webdav.destroy();
        }
    }
}

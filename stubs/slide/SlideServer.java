/*
 * Tient lieu du serveur Jakarta Slide (abandonne, introuvable) : un Tomcat 9 embarque, sur 127.0.0.1 seulement, qui
 * sert SlideWebdavServlet a la racine. Espace de Slide : /slide/files (fichiers), /slide/users (utilisateurs),
 * /slide/roles (roles). Lance par scripts/servers :
 *   java -cp <classes>:tomcat-embed-core-9.0.98.jar:tomcat-annotations-api-9.0.98.jar slide.SlideServer
 *        <port> <dossier des donnees> <administrateur> <mot de passe>
 * Donnees : <dossier>/root (les ressources), <dossier>/properties.ser (proprietes, mots de passe, roles, regles),
 * <dossier>/transactions (etat d'avant des transactions ouvertes).
 */
package slide;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.StandardRoot;

public final class SlideServer {

    private SlideServer() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage : SlideServer <port> <dossier des donnees> <administrateur> <mot de passe>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        File data = new File(args[1]).getAbsoluteFile();
        File root = new File(data, "root");
        File transactions = new File(data, "transactions");
        for (String dir : new String[] { "slide/files", "slide/users/" + args[2], "slide/roles" }) {
            new File(root, dir).mkdirs();
        }
        transactions.mkdirs();

        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(new File(data, "tomcat").getPath());
        tomcat.setHostname("127.0.0.1");
        Connector connector = new Connector("HTTP/1.1");
        connector.setPort(port);
        connector.setProperty("address", "127.0.0.1");
        tomcat.setConnector(connector);

        Context context = tomcat.addContext("", root.getPath());
        StandardRoot resources = new StandardRoot(context);
        resources.setCachingAllowed(false); // les transactions annulees remettent les fichiers sur le disque
        context.setResources(resources);
        Tomcat.addDefaultMimeTypeMappings(context);

        Wrapper wrapper = Tomcat.addServlet(context, "slide",
                new SlideWebdavServlet(root, transactions, args[2], args[3]));
        // Tomcat's WebdavServlet is read-only by default and refuses PUT, DELETE and other writes,
        // so writes need readonly set to false.
        wrapper.addInitParameter("readonly", "false");
        wrapper.addInitParameter("listings", "true");
        wrapper.addInitParameter("propertyStore", SlidePropertyStore.class.getName());
        wrapper.addInitParameter("store.file", new File(data, "properties.ser").getPath());
        wrapper.setLoadOnStartup(1);
        context.addServletMappingDecoded("/*", "slide");

        tomcat.start();
        System.out.println("Slide (stand-in) pret sur http://127.0.0.1:" + port + "/slide/files/");
        tomcat.getServer().await();
    }
}

/*
 * Finds every copy of a properties resource through the context class loader and merges them into
 * one Properties object. Discovery sorts the URLs it finds into jar entries and plain files and
 * returns the jar entries first. Loading reads a plain file straight from disk, or opens the
 * enclosing jar and copies the entry into memory. Each later put overwrites an earlier one, so a
 * key found in both a jar and a directory keeps the directory's value; the order among several
 * jars follows set iteration.
 */
package fr.quanenix.agriculture.orion.view.faces.core.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <p/>
 * Pattern
 *
 * <component>.<propriete> =  <valeur ou EL>
 * dataTable.styleClass = rich*
 */
public class FamilyConfigHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(FamilyConfigHelper.class);
    /**
     * Classpath resource name the merge method searches for.
     */
    public final static String DEFAULT_BUNDLE_PATH = "META-INF/family-config.properties";
    

    public static Properties loadAllFamilyConfigsProperties() throws IOException {
        Properties allProperties = new Properties();
        List<URL> familyBundles = FamilyConfigHelper.discoverConfsBundles(FamilyConfigHelper.DEFAULT_BUNDLE_PATH);
        Properties currentProperties;
        for (URL famliyConfigBundle : familyBundles) {
            // For a jar URL, getFile keeps the "file:" prefix and the "!/" separator, e.g.
            // "file:/opt/lib/x.jar!/META-INF/family-config.properties". The JAR loader splits on
            // these, and the ".jar" test below chooses that loader.
            String filename = famliyConfigBundle.getFile();
            currentProperties = new Properties();
            if (filename.contains(".jar")) {
                currentProperties = FamilyConfigHelper.loadPropertiesFromJAR(filename);
            } else {
                currentProperties = FamilyConfigHelper.loadPropertiesFromFile(filename);
            }
            // Copies entries one by one into the merged set, so a bundle loaded later replaces
            // values for keys it shares with earlier ones.
            for (Object key : currentProperties.keySet()){
                allProperties.put(key, currentProperties.get(key));
            }
            
        }
        return allProperties;
    }

    /**
     * Ask for bundle path to resources classloader
     *
     * @param currentBundlePath
     * @throws IOException
     */
    public static List<URL> discoverConfsBundles(String currentBundlePath)
            throws IOException {

        List<URL> result = new ArrayList<URL>();
        
        LOGGER.debug(new StringBuilder().append("Discovering bundles named ").append(currentBundlePath).
                append(" ... ").toString());
        // A name without the extension gets it appended, e.g. "META-INF/foo" becomes
        // "META-INF/foo.properties".
        if (!currentBundlePath.endsWith(".properties")) {
            currentBundlePath += ".properties";
        }
        Enumeration<URL> urlEnumeration = Thread.currentThread().getContextClassLoader().
                getResources(currentBundlePath);

        // Sets collapse duplicate URLs, and URLs with protocols other than file and jar are
        // dropped.
        Set<URL> filenames = new HashSet<URL>();
        Set<URL> jarsnames = new HashSet<URL>();

        while (urlEnumeration.hasMoreElements()) {
            URL url = urlEnumeration.nextElement();
            String protocol = url.getProtocol();
            if ("file".equals(protocol)) {
                LOGGER.debug(new StringBuilder().append("Found file ").append(url.getFile()).toString());
                filenames.add(url);
            } else {
                if ("jar".equals(protocol)) {
                    LOGGER.debug(new StringBuilder().append("Found jar ").append(url.getFile()).toString());
                    jarsnames.add(url);
                }
            }
        }
        // Jar entries come first so that directory files, merged later, override them.
        result.addAll(jarsnames);
        result.addAll(filenames);
        return result;
    }

    public static Properties loadPropertiesFromFile(String filename) throws IOException {
        // Only the "file:" prefix is removed and only "%20" is turned back into a space; other
        // percent escapes stay as they are.
        if (filename.startsWith("file:")) {
            filename = filename.substring("file:".length());
        }
        Properties properties = new Properties();
        properties.load(new FileInputStream(filename.replaceAll("%20", " ")));
        
        return properties;
    }

    public static Properties loadPropertiesFromJAR(String filename) throws IOException {
        if (filename.startsWith("file:")) {
            String jarname = "";
            // Splits at the last "!": "file:/opt/lib/x.jar!/META-INF/family-config.properties"
            // gives the entry "META-INF/family-config.properties" after the leading slash is
            // removed, and the jar "/opt/lib/x.jar".
            String resourceName = filename.substring(filename.lastIndexOf("!") + 1);
            if (resourceName.startsWith("/")) {
                // remove the /
                resourceName = resourceName.substring(1);
            }
            jarname = filename.substring("file:".length(), filename.lastIndexOf("!")).replaceAll("%20", " ");

            File file = new File(jarname);
            JarFile jarFile = new JarFile(file);
            ZipEntry zipEntry = jarFile.getEntry(resourceName);
            InputStream zipEntryInpuStream = jarFile.getInputStream(zipEntry);
            // Copies the entry into memory in 255-byte chunks, then parses the properties from
            // that copy.
            byte[] buffer = new byte[255];
            int read = -1;
            ByteArrayOutputStream contentBuilder = new ByteArrayOutputStream();

            while ((read = zipEntryInpuStream.read(buffer)) != -1) {
                contentBuilder.write(buffer, 0, read);
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(contentBuilder.toByteArray());
            Properties properties = new Properties();
            properties.load(bais);
            return properties;
        } else {
            // Any other format only logs at debug level, and the method returns null.
            LOGGER.debug("Bad filename format : expecting file://<jarpath>!<resourcepath>");
        }
        return null;
    }
}

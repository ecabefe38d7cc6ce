/*
 * Builds a table of default attribute values per component from classpath properties bundles and
 * applies it to JSF components. configure finds the bundle at bundlePath or the default path,
 * reads every matching jar entry and file, and stores each key of the form component.attribute;
 * keys with no dot or several dots are skipped. applyDefaults picks a component's table from its
 * class name and fills only attributes whose current value is null, using either an EL value
 * expression or a converted literal. Defaults exist only after configure has run.
 */
package fr.quanenix.agriculture.orion.view.faces.core.impl;

import fr.quanenix.agriculture.o2.kernel.Configurable;
import fr.quanenix.agriculture.orion.view.faces.core.FamilyConfigurator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cette classe est responsable d'initialiser les proprietes de base de certains
 * composants.
 *
 * <p/>
 *
 * Les proprietes sont decouvertes dans les bundles de configuration du classpath,
 * sous la forme <composant>.<propriete> = <valeur ou EL>.
 */
public class FamilyConfiguratorImpl implements
        FamilyConfigurator, Configurable {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(FamilyConfiguratorImpl.class);
    private static final String DEFAULT_BUNDLE_PATH =
            FamilyConfigHelper.DEFAULT_BUNDLE_PATH;
    /**
     * The single dot that separates the component name from the attribute name in bundle keys.
     */
    private static final String SEPARATOR = ".";
    /**
     * Defaults Attributes Repository.
     */
    private Map<String, Map<String, String>> defaultAttributesRepository =
            Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    /**
     * Optional override of the bundle resource; discovery appends ".properties" when it is
     * missing.
     */
    private String bundlePath;

    /**
     * Returns the live synchronized map itself, not a copy.
     */
    public Map<String, Map<String, String>> getDefaultAttributesRepository() {
        return defaultAttributesRepository;
    }

    /**
     * Jars load before files, so when a key appears in both, the file's value is stored last and
     * wins. Order among several jars, or among several files, follows set iteration.
     */
    protected void loadConfigurations(Set<URL> jarsnames, Set<URL> filenames) throws IOException {
        for (URL url : jarsnames) {
            String filename = url.getFile();
            LOGGER.debug(new StringBuilder().append("Found jar ").append(url.getFile()).toString());
            this.loadPropertiesFromJAR(filename);
        }
        for (URL url : filenames) {
            String filename = url.getFile();
            LOGGER.debug(new StringBuilder().append("Found file ").append(url.getFile()).toString());
            this.loadPropertiesFromFile(filename);
        }

    }

    /**
     * True only when PropertyUtils reports a type for the name. Reflection failures are logged at
     * trace level and count as not a member.
     */
    private boolean isMember(Object bean, String name) {
        try {
            Class<?> type = PropertyUtils.getPropertyType(bean, name);
            if (type != null) {
                return true;
            }
        } catch (IllegalAccessException ex) {
            LOGGER.trace(ex.getMessage(), ex);
        } catch (InvocationTargetException ex) {
            LOGGER.trace(ex.getMessage(), ex);
        } catch (NoSuchMethodException ex) {
            LOGGER.trace(ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Same lookup as isMember, but it returns the type used for conversion, or null when the
     * lookup fails.
     */
    private Class<?> getType(Object bean, String name) {
        try {
            return PropertyUtils.getPropertyType(bean, name);
        } catch (IllegalAccessException ex) {
            LOGGER.trace(ex.getMessage(), ex);
        } catch (InvocationTargetException ex) {
            LOGGER.trace(ex.getMessage(), ex);
        } catch (NoSuchMethodException ex) {
            LOGGER.trace(ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Derives the table key from the class simple name, e.g. "DataTableComponent" becomes
     * "DataTable" and then "dataTable". Every occurrence of "Component" is removed, not only a
     * suffix. A component with no table is left unchanged.
     */
    @Override
    public void applyDefaults(FacesContext facesContext, UIComponentBase component) {
        if (component == null) {
            throw new IllegalArgumentException("Component is null");
        }
        String name = component.getClass().getSimpleName();
        name = name.replace("Component", "");
        name = new StringBuilder().append(name.substring(0, 1).toLowerCase()).append(name.substring(1)).toString();
        Map<String, String> defaultsAttributes = defaultAttributesRepository.get(name);
        if (defaultsAttributes != null) {
            Set<String> attrsNames = defaultsAttributes.keySet();
            for (String attrName : attrsNames) {
                String stringValue = defaultsAttributes.get(attrName);
                Object currentValue = component.getAttributes().get(attrName);
                // Attributes that already have a value, such as those set on the page, are kept.
                if (currentValue == null) {
                    applyDefaultValueOnAttribute(component, attrName, stringValue, facesContext, defaultsAttributes);
                }
            }
        }
    }

    /**
     * Test delimiters
     *
     * @param propertyPath
     * @return
     */
    private boolean isValidPropertyPath(String propertyPath) {
        int firstIndex = propertyPath.indexOf(SEPARATOR);
        int lastIndex = propertyPath.lastIndexOf(SEPARATOR);
        // Valid only with exactly one dot. "dataTable.styleClass" has its first and last dot at
        // index 9 and passes; "styleClass" (no dot) and "a.b.c" (two dots) fail.
        if (firstIndex != -1 && firstIndex == lastIndex) {
            return true;
        }
        return false;
    }

    /**
     * Text before the dot, e.g. "dataTable". It is only called after validation, so the dot
     * exists.
     */
    private String getComponentName(String attributePath) {
        return attributePath.substring(0, attributePath.indexOf(SEPARATOR));
    }

    /**
     * Text after the dot, e.g. "styleClass".
     */
    private String getAttributeName(String AttributePath) {
        return AttributePath.substring(AttributePath.indexOf(SEPARATOR) + 1);
    }

    /**
     * Creates the component's inner synchronized map on first use. A repeated attribute name
     * replaces the earlier value.
     */
    protected void setDefaultProperty(String componentName, String attributeName, String attributeValue) {
        if (!defaultAttributesRepository.containsKey(componentName)) {
            defaultAttributesRepository.put(componentName,
                    Collections.synchronizedMap(new HashMap<String, String>()));
        }
        Map<String, String> attributesByComponent = defaultAttributesRepository.get(componentName);
        attributesByComponent.put(attributeName, attributeValue);
    }

    /**
     * Ask for bundle path to resources classloader
     *
     * @param currentBundlePath
     * @throws IOException
     */
    protected void discoverConfsBundles(String currentBundlePath) throws IOException {

        LOGGER.debug(new StringBuilder().append("Discovering bundles named ").append(currentBundlePath).
                append(" ... ").toString());
       if (!currentBundlePath.endsWith(".properties")) {
            currentBundlePath += ".properties";
        }
        // Asks every classpath root through the context class loader, so one bundle name can match
        // several jars and directories.
        Enumeration<URL> urlEnumeration = Thread.currentThread().getContextClassLoader().
                getResources(currentBundlePath);

        // Sorted by protocol. Duplicate URLs collapse, and other protocols are ignored.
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
        loadConfigurations(jarsnames, filenames);
    }

    /**
     * Parses one directory file whose name is decoded by normalizeFilename before it is opened.
     * Each valid key is split into component and attribute and stored.
     */
    private void loadPropertiesFromFile(String filename) throws IOException {
        if (filename.startsWith("file:")) {
            filename = filename.substring("file:".length());
        }
        Properties properties = new Properties();
        properties.load(new FileInputStream(normalizeFilename(filename)));
        for (Object key : properties.keySet()) {
            String attributePath = (String) key;
            if (isValidPropertyPath(attributePath)) {
                String attributeValue = properties.getProperty(attributePath);
                String attributeName = getAttributeName(attributePath);
                String componentName = getComponentName(attributePath);
                setDefaultProperty(componentName, attributeName, attributeValue);
            }
        }
    }

    private void loadPropertiesFromJAR(String filename) throws IOException {
        if (filename.startsWith("file:")) {
            // Expects the getFile form of a jar URL.
            // "file:/opt/lib/x.jar!/META-INF/family-config.properties" splits at the last "!" into
            // the jar "/opt/lib/x.jar" and the entry "META-INF/family-config.properties".
            String resourceName = filename.substring(filename.lastIndexOf("!") + 1);
            if (resourceName.startsWith("/")) {
                // remove the /
                resourceName = resourceName.substring(1);
            }
            String jarname = normalizeFilename(filename.substring("file:".length(), filename.lastIndexOf("!")));

            File file = new File(jarname);
            JarFile jarFile = new JarFile(file);
            ZipEntry zipEntry = jarFile.getEntry(resourceName);
            InputStream zipEntryInpuStream = jarFile.getInputStream(zipEntry);
            // Copies the entry into memory in 255-byte chunks and parses it from that copy.
            byte[] buffer = new byte[255];
            int read = -1;
            ByteArrayOutputStream contentBuilder = new ByteArrayOutputStream();

            while ((read = zipEntryInpuStream.read(buffer)) != -1) {
                contentBuilder.write(buffer, 0, read);
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(contentBuilder.toByteArray());
            Properties properties = new Properties();
            properties.load(bais);
            for (Object key : properties.keySet()) {
                String attributePath = (String) key;
                if (isValidPropertyPath(attributePath)) {
                    String attributeValue = properties.getProperty(attributePath);
                    String attributeName = getAttributeName(attributePath);
                    String componentName = getComponentName(attributePath);
                    setDefaultProperty(componentName, attributeName, attributeValue);
                }
            }
        } else {
            // Any other format contributes no defaults and only logs at debug level.
            LOGGER.debug("Bad filename format : expecting file://<jarpath>!<resourcepath>");
        }
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public void setBundlePath(String bundlePath) {
        this.bundlePath = bundlePath;
    }

    /**
     * Decodes only "%20" into a space and logs a warning whenever it appears.
     */
    protected final String normalizeFilename(String filename) {
        if (filename.contains("%20")) {
            LOGGER.warn("Bad space char in file name : {}", filename);
        }
        return filename.replaceAll("%20", " ");
    }

    /**
     * Calling this again adds entries to the existing table without clearing it, so repeated keys
     * are overwritten with the same or newer values.
     */
    public void configure() throws Exception {
        if (bundlePath != null) {
            discoverConfsBundles(bundlePath);
        } else {// default bundle path
            discoverConfsBundles(DEFAULT_BUNDLE_PATH);
        }
    }

    private boolean isEL(String stringValue) {
        // "#{bean.style}" counts as EL, while "#{x" or "prefix #{x}" are treated as literals.
        if (stringValue.startsWith("#{") && stringValue.endsWith("}")) {
            return true;
        }
        return false;
    }

    private ValueExpression createValueExpression(FacesContext facesContext, String stringValue) {
        // Uses Object as the expected type, so the expression's value is not coerced to any
        // particular type.
        ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
        ValueExpression valueExpression =
                expressionFactory.createValueExpression(
                facesContext.getELContext(),
                stringValue,
                Object.class);
        return valueExpression;
    }

    /**
     * EL strings become value expressions in both branches. For a bean property, a literal is
     * converted by ConvertUtils to the property's type, e.g. "true" becomes a Boolean for a
     * boolean property. For any other name, the raw string is stored.
     */
    private void applyDefaultValueOnAttribute(
            final UIComponentBase component, final String attrName,
            final String stringValue, final FacesContext facesContext,
            final Map<String, String> defaultsAttributes) {
        if (isMember(component, attrName)) {
            if (isEL(stringValue)) {
                component.setValueExpression(attrName, createValueExpression(facesContext, stringValue));
            } else {
                Class<?> type = getType(component, attrName);
                Object value = ConvertUtils.convert(stringValue, type);
                component.getAttributes().put(attrName, value);
            }
        } else {
            if (isEL(stringValue)) {
                ValueExpression valueExpression = createValueExpression(facesContext, stringValue);
                component.setValueExpression(attrName, valueExpression);
            } else {
                // This is the same string as stringValue, read again from the table.
                component.getAttributes().put(attrName, defaultsAttributes.get(attrName));
            }
        }
    }
}

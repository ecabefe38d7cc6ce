package fr.quanenix.agriculture.o2.kernel.spring;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.util.ResourceUtils;
import org.w3c.dom.Document;

import fr.quanenix.agriculture.o2.kernel.Configuration;
import fr.quanenix.agriculture.o2.kernel.Kernel;

/**
 * Construit un {@link SpringKernel} a partir de fichiers de configuration du noyau.
 * <p>
 * Un fichier est nomme par son chemin dans le classpath (ou par une URL {@code classpath:}, {@code file:}...,
 * ou par un chemin de fichier). Sa forme la plus simple est un fichier de beans Spring (XML, racine
 * {@code <beans>}). Si le parametre {@link #STYLESHEET_PARAMETER} nomme une feuille XSL presente dans le
 * classpath, chaque fichier qui n'est pas deja un fichier de beans Spring est d'abord transforme par elle.
 * <p>
 * Le fichier de l'application est lu apres le fichier par defaut : un bean de meme nom le remplace.
 * <p>
 * Si le fichier nomme par {@link #ENV_FILE_NAME_PARAMETER} est present (classpath, sinon fichier), ses
 * proprietes remplacent les {@code ${cle}} des valeurs ; les {@code ${...}} inconnues restent telles quelles
 * (les expressions EL des valeurs ne sont pas touchees).
 */
public class SpringConfiguration implements Configuration {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpringConfiguration.class);

    /** Parametre : feuille XSL transformant un fichier du noyau en fichier de beans Spring */
    public static final String STYLESHEET_PARAMETER = "fr.quanenix.agriculture.o2.kernel.spring.SpringConfigurationStyleSheet";

    /** Parametre : fichier de proprietes des {@code ${cle}} */
    public static final String ENV_FILE_NAME_PARAMETER = "fr.quanenix.agriculture.o2.kernel.spring.EnvFileName";

    private static final String SPRING_BEANS_NAMESPACE = "http://www.springframework.org/schema/beans";

    /**
     * An own copy: the caller's later changes to its map are not seen.
     */
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    private ClassLoader classLoader;

    @Override
    public void setParameters(Map<String, Object> parameters) {
        this.parameters.clear();
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
    }

    /**
     * The live map: changes made through it affect later configure calls.
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    protected ClassLoader getClassLoader() {
        // An explicit class loader wins, then the thread's context loader, then this class's
        // loader.
        if (classLoader != null) {
            return classLoader;
        }
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        return contextClassLoader != null ? contextClassLoader : SpringConfiguration.class.getClassLoader();
    }

    @Override
    public Kernel configure(String configurationFile) throws Exception {
        return configure(configurationFile, null);
    }

    @Override
    public Kernel configure(String configurationFile, String defaultConfigurationFile) throws Exception {
        GenericApplicationContext context = new GenericApplicationContext();
        context.setClassLoader(getClassLoader());
        // Needed because the application file is loaded after the defaults and its beans replace
        // those with the same name.
        context.setAllowBeanDefinitionOverriding(true);
        context.setDisplayName("Orion kernel " + configurationFile);

        XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(context);
        reader.setBeanClassLoader(getClassLoader());

        // A missing default file is only a warning; a missing application file is an error.
        if (defaultConfigurationFile != null) {
            Resource defaults = findResource(defaultConfigurationFile);
            if (defaults == null) {
                LOGGER.warn("Configuration par defaut du noyau introuvable : {}", defaultConfigurationFile);
            } else {
                load(reader, defaults);
            }
        }
        // With a null application file, only the defaults are loaded.
        if (configurationFile != null) {
            Resource application = findResource(configurationFile);
            if (application == null) {
                throw new IllegalArgumentException("Configuration du noyau introuvable : " + configurationFile);
            }
            load(reader, application);
        }

        // With no parameter, or no such file, no placeholder is replaced at all.
        Resource env = findResource(getStringParameter(ENV_FILE_NAME_PARAMETER));
        if (env != null) {
            PropertySourcesPlaceholderConfigurer placeholders = new PropertySourcesPlaceholderConfigurer();
            placeholders.setLocation(env);
            // Unknown ${...} stay as written instead of failing startup.
            placeholders.setIgnoreUnresolvablePlaceholders(true);
            // les proprietes systeme (l'environnement du contexte) l'emportent sur celles du fichier
            placeholders.setEnvironment(context.getEnvironment());
            context.addBeanFactoryPostProcessor(placeholders);
            LOGGER.info("Proprietes du noyau : {}", env.getDescription());
        }
        // The context is handed over unrefreshed: no bean is created in this method.
        return new SpringKernel(context);
    }

    private void load(XmlBeanDefinitionReader reader, Resource resource) throws Exception {
        // The stylesheet is looked up for each file, only in the classpath; files already in
        // Spring beans form are loaded unchanged.
        Resource stylesheet = findClasspathResource(getStringParameter(STYLESHEET_PARAMETER));
        if (stylesheet != null && !isSpringBeansFile(resource)) {
            LOGGER.info("Configuration du noyau {} transformee par {}", resource.getDescription(),
                    stylesheet.getDescription());
            resource = transform(resource, stylesheet);
            // le resultat de la feuille n'a pas a nommer le schema des beans Spring : pas de validation
            XmlBeanDefinitionReader transformedReader = new XmlBeanDefinitionReader(reader.getRegistry());
            transformedReader.setBeanClassLoader(getClassLoader());
            transformedReader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
            transformedReader.setNamespaceAware(true);
            reader = transformedReader;
        }
        int count = reader.loadBeanDefinitions(resource);
        LOGGER.info("Configuration du noyau {} : {} beans", resource.getDescription(), count);
    }

    private String getStringParameter(String name) {
        Object value = parameters.get(name);
        // Trimmed, so a blank value becomes "" and is then treated as absent.
        return value == null ? null : value.toString().trim();
    }

    /** La ressource nommee (classpath, URL, puis fichier), ou null si elle n'existe pas */
    protected Resource findResource(String location) {
        if (location == null || location.isEmpty()) {
            return null;
        }
        // URLs such as classpath: or file: go through the resource loader; plain names try the
        // classpath, then the file system.
        if (ResourceUtils.isUrl(location)) {
            Resource resource = new DefaultResourceLoader(getClassLoader()).getResource(location);
            return resource.exists() ? resource : null;
        }
        Resource resource = findClasspathResource(location);
        if (resource != null) {
            return resource;
        }
        File file = new File(location);
        // Only a regular file counts; a directory gives null.
        return file.isFile() ? new FileSystemResource(file) : null;
    }

    private Resource findClasspathResource(String location) {
        if (location == null || location.isEmpty()) {
            return null;
        }
        // Example: "classpath:/conf/kernel.xml" becomes "conf/kernel.xml".
        String path = location.startsWith(ResourceUtils.CLASSPATH_URL_PREFIX)
                ? location.substring(ResourceUtils.CLASSPATH_URL_PREFIX.length())
                : location;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Resource resource = new ClassPathResource(path, getClassLoader());
        return resource.exists() ? resource : null;
    }

    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed so that getLocalName and getNamespaceURI below return values; without it,
        // getLocalName returns null.
        factory.setNamespaceAware(true);
        return factory;
    }

    private boolean isSpringBeansFile(Resource resource) throws Exception {
        try (InputStream in = resource.getInputStream()) {
            DocumentBuilderFactory factory = newDocumentBuilderFactory();
            // pas de chargement de DTD pour ce seul coup d'oeil a la racine
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = factory.newDocumentBuilder().parse(in);
            String root = document.getDocumentElement().getLocalName();
            String namespace = document.getDocumentElement().getNamespaceURI();
            // A beans root without a namespace also counts; a beans root in any other namespace is
            // transformed.
            return "beans".equals(root)
                    && (namespace == null || SPRING_BEANS_NAMESPACE.equals(namespace));
        }
    }

    private Resource transform(Resource resource, Resource stylesheet) throws Exception {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        Transformer transformer;
        try (InputStream xsl = stylesheet.getInputStream()) {
            // The system id lets relative includes and imports in the stylesheet resolve against
            // its own URL.
            transformer = transformerFactory.newTransformer(new StreamSource(xsl, stylesheet.getURL().toString()));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = resource.getInputStream()) {
            Document document = newDocumentBuilderFactory().newDocumentBuilder().parse(in);
            transformer.transform(new DOMSource(document), new StreamResult(out));
        }
        // The result is kept in memory; its description names both files for the load log.
        return new ByteArrayResource(out.toByteArray(),
                resource.getDescription() + " transforme par " + stylesheet.getDescription());
    }

}

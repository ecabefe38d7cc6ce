package fr.quanenix.agriculture.orion.persistence.xml.parse;

import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resout les entites externes (DTD, schemas) d'un document XML dans le classpath :
 * le chemin de l'identifiant systeme, puis son seul nom de fichier. Une entite absente du
 * classpath est laissee a l'analyseur.
 */
public class ClasspathResolver implements EntityResolver {

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        if (systemId == null) {
            return null;
        }
        String path = systemId.replaceFirst("^[a-zA-Z]+:/*", "");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream stream = loader.getResourceAsStream(path);
        if (stream == null) {
            // With no '/', lastIndexOf gives -1 and the same path is tried again.
            stream = loader.getResourceAsStream(path.substring(path.lastIndexOf('/') + 1));
        }
        if (stream == null) {
            // Returning null lets the parser resolve the entity its own way.
            return null;
        }
        InputSource source = new InputSource(stream);
        source.setPublicId(publicId);
        // The original system identifier is kept so relative references inside the entity resolve
        // against it.
        source.setSystemId(systemId);
        return source;
    }

}

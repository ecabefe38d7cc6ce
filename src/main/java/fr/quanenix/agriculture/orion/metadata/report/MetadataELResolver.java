/*
 * Turns raw label, filename, comment and model-name strings into resolved text.
 */
package fr.quanenix.agriculture.orion.metadata.report;

public interface MetadataELResolver {
    public String resolve(String str);
}

/*
 * Declares the operations a view layer calls on its host context: resolving expressions, binding
 * and reading named values, encoding URLs, redirecting and ending responses.
 */
package fr.quanenix.agriculture.orion.view.spi;

import java.io.IOException;

public interface ViewContextService {

    <T> T resolve(String expression);

    boolean isBoundToContext(String name);

    <T> void boundToContext(String name, T value);

    String getContextPath();

    String encodeURL(String url);

    void responseComplete();

    /**
     * Declared to throw IOException, so each caller must catch or propagate it.
     */
    void redirectTo(String url) throws IOException;

    <T> T getParameter(String name);

}

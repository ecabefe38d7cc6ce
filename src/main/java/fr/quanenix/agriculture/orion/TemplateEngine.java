/*
 * Defines a template renderer with methods to set and read named context values, prepare
 * rendering, and write a named template to a Writer, plus a configurable template directory and
 * default file extension.
 */
package fr.quanenix.agriculture.orion;

import java.io.Writer;

/**
 * 
 * Template Engine.
 * 
 */
public interface TemplateEngine {

    public void setContextValue(String paramName, Object paramValue);

    public Object getContextValue(String paramName);

    public void prepareRender();

    public void renderTemplate(Writer out, String templateName) throws Exception;

    public String getDefaultFileExtension();

    public void setTemplateDirectory( String templateDirectory);

    public String getTemplateDirectory();
}

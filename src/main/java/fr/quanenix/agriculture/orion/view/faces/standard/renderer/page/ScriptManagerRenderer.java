/*
 * Flushes script text gathered in the component's ScriptManager into the page. At encodeEnd,
 * getScripts yields one string; when it is non-empty the renderer wraps it in a single script
 * element and then calls reset on the manager, so later renders start from whatever reset leaves.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.page;

import fr.quanenix.agriculture.orion.view.ScriptManager;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.standard.component.page.ScriptManagerComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

/**
 * Renderer associé au ScriptManager Orion {@link ScriptManagerComponent}.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.ScriptManager")
public class ScriptManagerRenderer extends AbstractBaseRenderer {
	/** {@inheritDoc} */
	@Override
	public void encodeEnd(FacesContext context, UIComponent component)
			throws IOException {
		// Get the component
		ScriptManagerComponent scriptManagerComponent = (ScriptManagerComponent) component;

		// Get the script manager
		ScriptManager scriptManager = scriptManagerComponent.getScriptManager();

		// Get the scripts
		String scripts = scriptManager.getScripts();

		// An empty string writes nothing and skips reset, so no empty script element appears in
		// the page.
		if (scripts.length() > 0) {
			// Render the scripts
			ResponseWriter responseWriter = context.getResponseWriter();
			responseWriter.startElement("script", component);
			responseWriter.writeAttribute("type", "text/javascript", null);
			responseWriter.writeAttribute("language", "javascript", null);

			// write, unlike writeText, outputs the characters without escaping, so the text lands
			// as an executable script body.
			responseWriter.write(scripts);

			responseWriter.endElement("script");

			// Clean up the script manager
			scriptManager.reset();
		}
	}
}

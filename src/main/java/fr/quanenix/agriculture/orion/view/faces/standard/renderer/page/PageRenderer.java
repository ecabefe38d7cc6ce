package fr.quanenix.agriculture.orion.view.faces.standard.renderer.page;

import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.page.PageComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renderer de la zone {@link PageComponent}.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Page")
@ResourceDependencies({
        // The orion-core_#{lang} script is chosen per language through EL, alongside the core,
        // ajax and page scripts.
        @ResourceDependency(library = "js", name = "orion-core.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-ajax.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-page.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-core_#{lang}.#{themeService.scriptExt}", target = "body") })
public class PageRenderer extends AbstractBaseRenderer {

	/**
	 * Clé associée au délai d'expiration de session.
	 */
	protected static final String SESSION_TIMEOUT = "orion.session.timeout";

	private static final Logger LOGGER = LoggerFactory.getLogger(PageRenderer.class);

	/** {@inheritDoc} */
	@Override
	public void encodeEnd(FacesContext facesContext, UIComponent component)
			throws IOException {
		// Cast component
		PageComponent pageComponent = (PageComponent) component;

		// Encode page sequence
		this.encodePageSequence(facesContext, pageComponent);

		// Encode the name of the active navigation context
		this.encodeActiveNavigationContext(facesContext, pageComponent);

		// Encode the immediate render hidden field
		this.encodeImmediateRenderField(facesContext);

		// Encode the session timeout
		this.encodeSessionTimeout(facesContext, pageComponent);
	}

	/**
	 * Encode la séquence de page de rendu HTML à l'aide d'un champ de formulaire HTML
	 * caché.
	 * 
	 * @param facesContext
	 *            le contexte JSF courant.
	 * @param pageComponent
	 *            le composant de page JSF associé.
	 * @throws IOException
	 *             en cas d'erreur d'I/O.
	 */
	protected void encodePageSequence(FacesContext facesContext,
			PageComponent pageComponent) throws IOException {
		// Get the application session
		ApplicationSession applicationSession = pageComponent
				.getApplicationSession();

		// Get the active navigation context
		NavigationContext navigationContext = applicationSession
				.getCurrentNavigationContext();

		// Without a current navigation context, no sequence field is written and the stored
		// sequence is left untouched; only a warning is logged.
		if (navigationContext != null) {
			long pageSequence = navigationContext.getPageSequence();
			// Every render advances the sequence. A stored value of 4 becomes 5, and 5 is both
			// saved back and emitted.
			pageSequence += 1;
	
			// The new value is stored before it is written, so the next render continues from it
			// instead of reusing the same number.
			navigationContext.setPageSequence(pageSequence);
			this.encodeTypeHidden(facesContext,
					"orion.navigation.pageSeq",
					String.valueOf(pageSequence));
		}
		else
			LOGGER.warn("No NavigationCointext FOUND!!");
	}

	/**
	 * Encode le nom du contexte actif en utilisant un champ de formulaire HTML
	 * caché.
	 * 
	 * @param facesContext
	 *            le contexte JSF courant.
	 * @param pageComponent
	 *            le composant de page JSF associé.
	 * @throws IOException
	 *             en cas d'erreur d'I/O.
	 */
	protected void encodeActiveNavigationContext(FacesContext facesContext,
			PageComponent pageComponent) throws IOException {
		// Get the application session
		ApplicationSession applicationSession = pageComponent
				.getApplicationSession();

		// Unlike the page sequence, this field does not depend on a current navigation context
		// being present.
		this.encodeTypeHidden(facesContext,
				"orion.navigation.context",
				applicationSession.getActiveNavigationContextName());
	}

	/**
	 * Encode le champ de rendu immédiat en utilisant un champ de formulaire
	 * HTML caché.
	 * 
	 * @param facesContext
	 *            le contexte JSF courant.
	 * @throws IOException
	 *             en cas d'erreur d'I/O.
	 */
	protected void encodeImmediateRenderField(FacesContext facesContext)
			throws IOException {

		// This field is always written with an empty value on every render.
		this.encodeTypeHidden(facesContext,
				"orion.navigation.immediateRender", "");
	}

	/**
	 * Encode le temps d'inactivité autorisé par session dans une variable
	 * javascript.
	 * 
	 * @param facesContext
	 *            le contexte JSF courant.
	 * @param pageComponent
	 *            le composant de page JSF associé.
	 * @throws IOException
	 *             en cas d'erreur d'I/O.
	 */
	protected void encodeSessionTimeout(FacesContext facesContext,
			PageComponent pageComponent) throws IOException {
		// Get the current session
		HttpSession httpSession = (HttpSession) facesContext
				.getExternalContext().getSession(true);

		// Get the current max inactive interval
		int maxInactiveInterval = httpSession.getMaxInactiveInterval();

		// Encode session max inactive interval
		ResponseWriter responseWriter = facesContext.getResponseWriter();

		// getSession(true) creates a session if none exists, so httpSession is never null here.
		// The interval is in seconds, and zero or less means the session never expires.
		responseWriter
				.startElement(Tags.Xhtml.SCRIPT.toString(), pageComponent);
		responseWriter.writeAttribute("type", "text/javascript", "type");

		// A 1800-second timeout renders as "var ORION_SESSION_TIMEOUT = 1800;".
		responseWriter.writeText(String.format(
				"var ORION_SESSION_TIMEOUT = %s;",
				maxInactiveInterval), "timeout");

		// The script element is written after the other hidden fields, at the end of the page
		// component.
		responseWriter.endElement(Tags.Xhtml.SCRIPT.toString());
	}
}

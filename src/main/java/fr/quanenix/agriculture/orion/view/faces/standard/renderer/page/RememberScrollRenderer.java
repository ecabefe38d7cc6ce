/*
 * Carries the page scroll position across requests. decode copies the orionScrollLeft and
 * orionScrollTop request parameters onto the component, and encodeEnd writes the component's two
 * values back as hidden fields under those same names. Each rendered page therefore submits the
 * position that the next decode reads.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.page;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.standard.component.page.RememberScrollComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.FacesRenderer;
import javax.servlet.ServletRequest;

/**
 * Cette classe représente le renderer associé au composant de mémorisation du
 * scrolling de la page.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.RememberScroll")
@ResourceDependencies({
        @ResourceDependency(library = "js", name = "orion-core.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-core_#{lang}.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-scroll.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-scroll_#{lang}.#{themeService.scriptExt}", target = "body") })
public class RememberScrollRenderer extends AbstractBaseRenderer {

	/** Nom du paramètre de requête utilisée pour stocker le scroll gauche. */
	public static final String SCROLL_LEFT = "orionScrollLeft";

	/** Nom du paramètre de requête utilisée pour stocker le scroll en haut. */
	public static final String SCROLL_TOP = "orionScrollTop";

	/** {@inheritDoc} */
	public void decode(FacesContext facesContext, UIComponent component) {
		// The cast assumes a servlet container; anywhere else getRequest returns another type and
		// this line throws ClassCastException.
		ServletRequest servletRequest = (ServletRequest) facesContext
				.getExternalContext().getRequest();

		// getParameter returns null when the field was not submitted, for instance on a first GET,
		// and that null is passed on unchanged.
		String scrollLeft = servletRequest
				.getParameter(RememberScrollRenderer.SCROLL_LEFT);
		String scrollTop = servletRequest
				.getParameter(RememberScrollRenderer.SCROLL_TOP);

		RememberScrollComponent rememberScrollComponent = (RememberScrollComponent) component;

		// Values are stored as raw strings with no parsing or range check, so a blank or
		// non-numeric value reaches encodeEnd as sent.
		rememberScrollComponent.setScrollLeft(scrollLeft);
		rememberScrollComponent.setScrollTop(scrollTop);
	}

	/** {@inheritDoc} */
	@Override
	public void encodeEnd(FacesContext facesContext, UIComponent component)
			throws IOException {
		// Get the component
		RememberScrollComponent rememberScrollComponent = (RememberScrollComponent) component;

		// Uses the same parameter names decode reads, which closes the round trip from one request
		// to the next.
		this.encodeTypeHidden(facesContext, RememberScrollRenderer.SCROLL_LEFT,
				rememberScrollComponent.getScrollLeft());
		this.encodeTypeHidden(facesContext, RememberScrollRenderer.SCROLL_TOP,
				rememberScrollComponent.getScrollTop());
	}
}

/*
 * Renders a pop-up button through the inherited button renderer and, after its end markup, may
 * write one script element that opens a guide once the page has loaded. The script is only written
 * when the component is a ShowPopUpButtonComponent whose action is a ShowPopUpAction flagged to
 * open its guide. The script passes a single double-quoted string of key::value pairs separated by
 * ",,", and each value comes from the action or the component and is escaped. After the script is
 * written, the action's flag is cleared, so one request opens the guide at most once per flag set.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.action.popup;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.action.navigation.ShowPopUpAction;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.popup.ShowPopUpButtonComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.renderer.action.ButtonRenderer;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renderer for the show popup button component
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.ShowPopUpButton")
@ResourceDependencies({
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-modal.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-guide.#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "js", name = "orion-guide.#{themeService.scriptExt}", target = "body")
})
public class ShowPopUpButtonRenderer extends ButtonRenderer {

    /**
     * Logger for the class
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ShowPopUpButtonRenderer.class);

    /**
     * Render the end of the component and Javascripts if there is a
     * guide to be opened
     *
     * @param facesContext Faces context
     * @param component    Component to render
     * @throws IOException If an exception occurs when writing to the output writer
     */
    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent component) throws IOException {
        // The inherited end markup is written first, so the script element follows it in the
        // output.
        super.encodeEnd(facesContext, component);
        encodeJavascript(facesContext, component);
    }


    /**
     * Render the Javascripts to open the guide
     *
     * @param facesContext Faces context
     * @param component    Component to render
     * @throws IOException If an exception occurs when writing to the output writer
     */
    private void encodeJavascript(FacesContext facesContext, UIComponent component) throws IOException {
        // Other component types are logged and skipped rather than cast, so the button still
        // renders without any script.
        if (!(component instanceof ShowPopUpButtonComponent)) {
            LOGGER.warn("Encoding Javascript is only available for {}.", ShowPopUpButtonComponent.class);
            return;
        }
        ShowPopUpButtonComponent showPopUpButtonComponent = (ShowPopUpButtonComponent) component;
        Action action = showPopUpButtonComponent.getAction();
        if (!(action instanceof ShowPopUpAction)) {
            LOGGER.warn("Encoding Javascript is only available for {}.", ShowPopUpAction.class);
            return;
        }
        ShowPopUpAction showPopUpAction = (ShowPopUpAction) action;
        // Only an action flagged to open its guide produces a script; otherwise nothing more is
        // written.
        if (!showPopUpAction.isOpenGuide()) {
            return;
        }

        // Builds one quoted argument. For example, width 600 and height 400 give
        // "url::…,,width::600,,height::400,,…".
        StringBuilder openGuideParams = new StringBuilder("\"");
        openGuideParams.append("url::").append(escapeJavascript(showPopUpAction.getJavascript())).append(",,");

        openGuideParams.append("width::").append(escapeJavascript(showPopUpButtonComponent.getWidth())).append(",,");
        openGuideParams.append("height::").append(escapeJavascript(showPopUpButtonComponent.getHeight())).append(",,");
        openGuideParams.append("target::").append(escapeJavascript(showPopUpButtonComponent.getTarget())).append(",,");
        openGuideParams.append("popUpTitle::").append(escapeJavascript(showPopUpButtonComponent.getPopUpTitle())).append(",,");

        // Keeps only the text after the last colon of the client id, so form:panel:guideBtn gives
        // guideBtn. An id with no colon is kept whole, because lastIndexOf returns -1 and the
        // substring starts at 0.
        openGuideParams.append("id::").append(
                showPopUpButtonComponent.getClientId()
                        .substring(showPopUpButtonComponent.getClientId().lastIndexOf(":") + 1)).append(",,");

        openGuideParams.append("tooltip::").append(escapeJavascript(showPopUpButtonComponent.getTooltip()));
        openGuideParams.append("\"");

        ResponseWriter writer = facesContext.getResponseWriter();
        // Wrapping the call in a DOMContentLoaded listener delays it until the document has been
        // parsed, so the elements it needs exist.
        writer.startElement(Tags.Xhtml.SCRIPT.toString(), component);
        writer.writeText(
                new StringBuilder("document.addEventListener('DOMContentLoaded',function(){orion.guide.open(")
                        .append(openGuideParams.toString())
                        .append(");});")
                        .toString(),
                null);
        writer.endElement(Tags.Xhtml.SCRIPT.toString());
        // Clearing the flag means later renderings of the same action write no script until the
        // flag is set again.
        showPopUpAction.setOpenGuide(false);
    }

    /**
     * Escape a value so it can be placed inside a double-quoted Javascript string
     *
     * @param value Value to escape
     * @return Escaped text
     */
    private static String escapeJavascript(Object value) {
        // String.valueOf turns a null value into the text "null", so a missing width or title
        // still yields a value instead of an exception.
        String text = String.valueOf(value);
        StringBuilder escaped = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Backslash and double quote get a leading backslash so they cannot end or alter the
            // quoted Javascript string.
            if (c == '\\' || c == '"') {
                escaped.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == 0x2028 || c == 0x2029) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

}

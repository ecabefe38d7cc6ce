package fr.quanenix.agriculture.orion.view.faces.core.renderer;

import fr.quanenix.agriculture.orion.view.faces.core.ClientEvent;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.behavior.ClientBehaviorContext;
import javax.faces.component.behavior.ClientBehaviorHolder;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe abstraite pour les renderer.
 */
public class AbstractBaseRenderer extends Renderer {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBaseRenderer.class);

	/**
	 * Role used to state that an element is a separator.
	 */
	public static final String SEPARATOR_ROLE = "separator";

	/**
	 * Generates the script for a behavior.
	 * 
	 * @param context
	 *            the {@code FacesContext}
	 * @param component
	 *            the {@code UIComponent}
	 * @param event
	 *            the {@code ClientEvent} to generate script for
	 * @return the script generated
	 * @throws IOException
	 *             if an input/output error occurs.
	 */
	public final String getBehaviorScript(FacesContext context, UIComponent component, ClientEvent event)
		throws IOException {
		String script = null;
		// The component must implement ClientBehaviorHolder, or the cast below fails. The event's
		// toString is used both as the behavior event name and as the map key.
		ClientBehaviorContext clientBehaviorContext = ClientBehaviorContext.createClientBehaviorContext(context,
			component, event.toString(), component.getClientId(context), null);

		Map<String, List<ClientBehavior>> behaviorsMap = ((ClientBehaviorHolder) component).getClientBehaviors();

		// Only the first behavior attached to the event contributes script. The method returns
		// null when none is attached.
		if (behaviorsMap.containsKey(event.toString())) {
			script = behaviorsMap.get(event.toString()).get(0).getScript(clientBehaviorContext);
		}

		return script;
	}

	/**
	 * Basic implementation of decode that will send the event to decode methods of the attached behaviors. The client
	 * identifier of the source component is compared with the source parameter. If equals, then the behavior events are
	 * decoded.
	 *
	 * @param context
	 *            context associated with this request
	 * @param component
	 *            representational state of the UIComponent
	 */
	public final void decodeBehaviors(FacesContext context, UIComponent component) {

		// Components that cannot hold behaviors, or that hold none, are skipped without reading
		// request parameters.
		if (!(component instanceof ClientBehaviorHolder)) {
			return;
		}

		final ClientBehaviorHolder holder = (ClientBehaviorHolder) component;
		final Map<String, List<ClientBehavior>> behaviors = holder.getClientBehaviors();

		if (behaviors.isEmpty()) {
			return;
		}

		ExternalContext externalContext = context.getExternalContext();
		Map<String, String> params = externalContext.getRequestParameterMap();

		// These are the standard JSF Ajax request parameters, naming the triggering event and the
		// client id of its source.
		String behaviorEvent = params.get("javax.faces.behavior.event");

		if (behaviorEvent != null) {

			List<ClientBehavior> eventBehaviors = behaviors.get(behaviorEvent);

			if (eventBehaviors != null && eventBehaviors.size() > 0) {
				String behaviorSource = params.get("javax.faces.source");
				String clientId = component.getClientId();

				// Behaviors decode only when this component raised the request, using an exact
				// client id match. In that case every behavior attached to the event decodes, in
				// list order.
				if (behaviorSource != null && behaviorSource.equals(clientId)) {
					for (ClientBehavior behavior : eventBehaviors) {
						behavior.decode(context, component);
					}
				}
			}
		}
	}

	/**
	 * Encodes a HTML hidden field
	 * 
	 * @param context
	 *            the {@code FacesContext}
	 * @param name
	 *            the field name
	 * @param value
	 *            the field value
	 * @throws IOException
	 *             if an input/output error occurs.
	 */
	protected void encodeTypeHidden(FacesContext context, String name, Object value) throws IOException {
		final ResponseWriter writer = context.getResponseWriter();
		writer.startElement("input", null);
		writer.writeAttribute("type", "hidden", null);
		writer.writeAttribute("name", name, null);
		// A null value is written as an empty value attribute, so the hidden input always carries
		// a value attribute.
		if (value == null) {
			writer.writeAttribute("value", "", null);
		} else {
			writer.writeAttribute("value", value, null);
		}
		writer.endElement("input");
	}

	/**
	 * Used for generating alternative text.
	 * 
	 * @param writer
	 *            contains the method for writing a text.
	 * @param component
	 *            component to gives an user-friendly alternative text
	 * @param altText
	 *            the alternative text
	 * @throws IOException
	 *             if an input/output error occurs.
	 */
	protected void generateAltText(final ResponseWriter writer, final UIComponent component, final String altText)
		throws IOException {
		writer.startElement(Tags.Xhtml.SPAN.toString(), component);
		// The span is hidden through the INVISIBLE_CLASS style class, so the text is still present
		// for assistive readers. writeText escapes the text.
		writer.writeAttribute(Tags.Attributes.CLASS.toString(), Tags.INVISIBLE_CLASS, null);
		writer.writeText(altText, null);
		writer.endElement(Tags.Xhtml.SPAN.toString());
	}

	/**
	 * Indicates if the component should be rendered or not
	 *
	 * @param component
	 *            The component to render
	 * 
	 * @return True if the component should be rendered
	 */
	protected final boolean shouldEncode(final UIComponent component) {
		// Returns false only when the rendered attribute is false. Callers are expected to stop
		// encoding in that case.
		if (!component.isRendered()) {
			LOGGER.trace("End encoding component {0} since rendered attribute is set to false", component.getId());
			return false;
		}

		return true;
	}

	/**
	 * Renders the "role" attribute with the separator value.
	 * 
	 * @param writer
	 *            the ResponseWriter
	 * @param component
	 *            the UIComponent
	 * 
	 * @throws IOException
	 *             if an input/output error occurs when writing
	 */
	protected void renderSeparatorRoleAttribute(final ResponseWriter writer, final UIComponent component)
		throws IOException {
		writer.writeAttribute(Tags.Attributes.ROLE.toString(), SEPARATOR_ROLE, null);
	}

	/**
	 * Renders the client ID as an "id" attribute if it is "not blank"
	 * 
	 * @param writer
	 *            the ResponseWriter
	 * @param component
	 *            the UIComponent
	 * 
	 * @throws IOException
	 *             if an input/output error occurs when writing
	 */
	protected void renderClientIdAttribute(final ResponseWriter writer, final UIComponent component)
		throws IOException {
		String clientId = component.getClientId();
		// A null, empty or whitespace-only client id produces no id attribute.
		if (StringUtils.isNotBlank(clientId)) {
			writer.writeAttribute(Tags.Attributes.ID.toString(), clientId, Tags.Attributes.ID.toString());
		}
	}
}

/*
 * Renders an autocomplete property input together with the suggestion list that belongs to it.
 * After the parent renderer's attributes, it adds data-o-minlength and data-o-execute to the
 * element, renders the children, and then writes the list as a ul element, either through the
 * completion data facet or through encodeData. encodeData fills the list only during a partial
 * ajax request whose "params" value carries this component's "-evt=start" marker. The output
 * component's validity decides between real suggestions and a single error item. Space-separated
 * id lists are turned into client ids by findRenderIds, which also handles the @all, @this and
 * @form keywords.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.property;

import fr.quanenix.agriculture.orion.model.CompletionItem;
import fr.quanenix.agriculture.orion.view.CompletionProvider;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.complete.AbstractAutoCompleteComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.complete.CompletionDataComponent;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.ValueComplete")
@ResourceDependencies(value = {
		@ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head") ,
		@ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head") ,

		@ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body") ,
		@ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body") ,

		@ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body") ,

		@ResourceDependency(library = "js", name = "orion-form.#{themeService.scriptExt}", target = "body") ,

		@ResourceDependency(library = "js", name = "orion-form_#{lang}.#{themeService.scriptExt}", target = "body") ,
		@ResourceDependency(library = "javax.faces", name = "jsf.#{themeService.scriptExt}", target = "body") ,

		@ResourceDependency(library = "js", name = "orion-autocomplete.#{themeService.scriptExt}", target = "body") })
public class ValueCompleteRenderer extends OutputPropertyRenderer
{
	/**
	 * @see fr.quanenix.agriculture.orion.view.faces.standard.renderer.property.OutputPropertyRenderer#encodeSpecialAttributes(javax.faces.context.FacesContext,
	 *      javax.faces.context.ResponseWriter, javax.faces.component.UIComponent)
	 */
	@Override
	protected void encodeSpecialAttributes(FacesContext context, ResponseWriter writer, UIComponent component) throws IOException
	{
		// The parent writes its own attributes first, so the data attributes below go on the same
		// element.
		super.encodeSpecialAttributes(context, writer, component);

		// The component must be an AbstractAutoCompleteComponent, or this cast throws
		// ClassCastException.
		AbstractAutoCompleteComponent input = (AbstractAutoCompleteComponent) component;

		// Minlength before autocomplete is shown
		Integer minlength = input.getMinlength();
		// When no minimum length is set, the attribute is left out entirely.
		if (minlength != null)
			writer.writeAttribute("data-o-minlength", minlength.toString(), null);

		// Ids to execute on submit
		String executeIds = computeClientIdsList(context, input, input.getExecute());
		// computeClientIdsList returns an empty string for a null list or when no id resolves, so
		// in those cases the attribute is skipped.
		if (executeIds != null && !executeIds.isEmpty())
			writer.writeAttribute("data-o-execute", executeIds, null);
	}

	/**
	 * @see com.sun.faces.renderkit.html_basic.HtmlBasicRenderer#encodeChildren(javax.faces.context.FacesContext,
	 *      javax.faces.component.UIComponent)
	 */
	@Override
	public void encodeChildren(FacesContext facesContext, UIComponent component) throws IOException
	{
		// Because getRendersChildren returns true, this method must render the children itself,
		// and it does so before the list is appended.
		super.encodeChildren(facesContext, component);

		// la liste est rendue par sa facette, que la requete de completion rend seule
		UIComponent data = component.getFacet(CompletionDataComponent.FACET);
		// When there is no facet, the list is written inline by encodeData.
		if (data != null)
			data.encodeAll(facesContext);
		else
			encodeData(facesContext, component);
	}

	/**
	 * @see com.sun.faces.renderkit.html_basic.HtmlBasicRenderer#getRendersChildren()
	 */
	@Override
	public boolean getRendersChildren()
	{
		// Returning true makes the JSF runtime call encodeChildren instead of rendering the
		// children on its own, which is what lets the list follow them.
		return true;
	}

	// Returns true only for a partial ajax request whose "params" value contains the client id
	// followed by "-evt=start". For example, with client id "f:city", the params value
	// "a=1&f:city-evt=start" matches. The check is a substring match, so the marker can appear
	// anywhere in the value.
	protected final boolean mustRenderData(FacesContext facesContext, AbstractAutoCompleteComponent abstractAutoCompleteComponent)
	{
		Map paramMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		if (paramMap.containsKey("javax.faces.partial.ajax"))
		{
			String eventClientId = abstractAutoCompleteComponent.getClientId() + "-evt";
			String eventValue = (String) paramMap.get("params");
			if (eventValue != null && !"".equals(eventValue))
			{
				String expectedStartParamValue = eventClientId + "=start";
				return eventValue.contains(expectedStartParamValue);
			}
		}
		return false;
	}

	public void encodeData(FacesContext facesContext, UIComponent component) throws IOException
	{
		// The ul gets id clientId + "-data" (for example "f:city-data") and starts hidden through
		// its CSS classes.
		AbstractAutoCompleteComponent abstractAutoCompleteComponent = (AbstractAutoCompleteComponent) component;
		ResponseWriter responseWriter = facesContext.getResponseWriter();
		responseWriter.startElement(Tags.Xhtml.UL.toString(), component);

		// add id
		responseWriter.writeAttribute("id", component.getClientId() + "-data", "id");

		responseWriter.writeAttribute("role", "complete", "role");

		// add CSS class
		responseWriter.writeAttribute("class", "typeahead dropdown-menu hide", "class");

		String renderIdsOnComplete = computeClientIdsList(facesContext, abstractAutoCompleteComponent, abstractAutoCompleteComponent.getRenderIdsOnComplete());
		// This attribute is written even when it is an empty string, unlike data-o-execute.
		responseWriter.writeAttribute("data-o-render-oncomplete", renderIdsOnComplete, "renderIdsOnComplete");

		// The output component must be an EditableValueHolder, since its validity chooses which
		// branch runs.
		EditableValueHolder editableValueHolder = (EditableValueHolder) abstractAutoCompleteComponent.getOutputComponent();

		if (editableValueHolder.isValid())
		{
			// Outside a completion start request, the ul is sent with no items.
			if (mustRenderData(facesContext, abstractAutoCompleteComponent))
			{
				CompletionProvider completionProvider = abstractAutoCompleteComponent.getCompletionProvider();
				List<CompletionItem> data = completionProvider.getCompletionData();
				// A null list leaves the ul empty, while an empty list produces the single "no
				// match" item.
				if (data != null)
				{
					if (data.size() > 0)
					{
						// Only the first position in the list is marked active. Because isFirst is
						// cleared even when that entry is null, a list such as [null, a, b] marks
						// no item as active.
						boolean isFirst = true;
						for (CompletionItem completionItem : data)
						{
							if (completionItem != null)
								writeData(responseWriter, component, completionItem, isFirst);
							isFirst = false;
						}
					}
					else
						writeNoData(responseWriter, component);
				}

			}
		}
		else
		{
			// For invalid input, one non-active item carries this error text instead of any
			// suggestions.
			String value = "Erreur, saisie invalide";

			writeData(responseWriter, component, new CompletionItem(value), false);
		}

		responseWriter.endElement(Tags.Xhtml.UL.toString());
	}

	// Writes one li holding the item's label in data-o-value and its value's hashCode in
	// data-o-hash, with an anchor that contains an optional icon and the text. getValue must not
	// be null, because hashCode is called on it.
	protected void writeData(ResponseWriter responseWriter, UIComponent component, CompletionItem completionItem, boolean first) throws IOException
	{
		responseWriter.startElement(Tags.Xhtml.LI.toString(), component);

		responseWriter.writeAttribute("data-o-value", completionItem.getLabel(), "data-o-value");
		responseWriter.writeAttribute("data-o-hash", completionItem.getValue().hashCode(), "data-o-value");

		if (first)
			responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "active", Tags.Attributes.CLASS.toString());

		// label
		responseWriter.startElement(Tags.Xhtml.A.toString(), component);

		String title = completionItem.getTitle();
		if (title != null)
			responseWriter.writeAttribute(Tags.Attributes.TITLE.toString(), title, Tags.Attributes.TITLE.toString());
		responseWriter.writeAttribute("href", "#", "href");

		// icon
		String icon = completionItem.getIcon();
		if (icon != null)
		{
			responseWriter.startElement(Tags.Xhtml.I.toString(), component);
			responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), icon, Tags.Attributes.CLASS.toString());
			generateAltText(responseWriter, component, title);
			responseWriter.endElement(Tags.Xhtml.I.toString());
			responseWriter.startElement(Tags.Xhtml.SPAN.toString(), component);
			// written raw, as escaped text would lose this space
			responseWriter.write("&#160;");
			responseWriter.endElement(Tags.Xhtml.SPAN.toString());
		}

		// text
		String label = completionItem.getLabel();
		// The displayed text falls back to the value's toString, but data-o-value above still uses
		// the label as it is.
		if (label == null)
			label = completionItem.getValue().toString();
		// writeText escapes the label, unlike the raw space above.
		responseWriter.writeText(label, "data");

		responseWriter.endElement(Tags.Xhtml.A.toString());

		responseWriter.endElement(Tags.Xhtml.LI.toString());
	}

	// The "no match" entry is marked with data-o-novalue and the hash of CompletionItem.NULL, so
	// it keeps the same attribute shape as a real item.
	protected void writeNoData(ResponseWriter responseWriter, UIComponent component) throws IOException
	{
		responseWriter.startElement(Tags.Xhtml.LI.toString(), component);

		responseWriter.writeAttribute("data-o-novalue", "", "data-no-value");
		responseWriter.writeAttribute("data-o-hash", CompletionItem.NULL.hashCode(), "data-o-hash");

		responseWriter.startElement(Tags.Xhtml.A.toString(), component);
		responseWriter.writeAttribute("href", "#", "href");
		// text
		responseWriter.writeText("Aucune correspondance", "data");
		responseWriter.endElement(Tags.Xhtml.A.toString());

		responseWriter.endElement(Tags.Xhtml.LI.toString());
	}

	// Returns "" for a null list; otherwise it splits the list on single spaces and resolves each
	// token through findRenderIds.
	private String computeClientIdsList(FacesContext facesContext, AbstractAutoCompleteComponent component, String renderIdsOnComplete)
	{
		facesContext.getViewRoot();

		if (renderIdsOnComplete != null)
		{
			StringBuilder finalClientIds = new StringBuilder();
			String[] ids = renderIdsOnComplete.split(" ");

			finalClientIds.append(findRenderIds(component, ids));

			return finalClientIds.toString();
		}

		return "";
	}

	// Walks up through the parents until it reaches a UIForm, and returns null when none encloses
	// the component.
	private String getNearestFormCliendId(UIComponent current)
	{
		if (current == null)
			return null;
		if (current instanceof UIForm)
			return current.getClientId();
		return getNearestFormCliendId(current.getParent());
	}

	// Resolves each token to a client id, and skips tokens that cannot be resolved. "@all" returns
	// at once and discards anything gathered so far. "@this" adds the component's own id, "@form"
	// adds the enclosing form's id, and any other token is looked up with findComponent relative
	// to the component. For example, "@this other" gives "f:city f:other".
	private String findRenderIds(UIComponent component, String... idsList)
	{
		if (component == null)
			return "";

		component.getId();

		StringBuilder childrenClienIds = new StringBuilder();
		for (String idToRender : idsList)
		{
			if ("@all".equals(idToRender))
				return "@all";
			else if ("@this".equals(idToRender))
			{
				childrenClienIds.append(component.getClientId());
				childrenClienIds.append(" ");
			}
			else if ("@form".equals(idToRender))
			{
				String formClientId = getNearestFormCliendId(component);
				if (formClientId != null)
				{
					childrenClienIds.append(formClientId);
					childrenClienIds.append(" ");
				}
			}
			else
			{
				UIComponent foundComponentToRefresh = component.findComponent(idToRender);
				if (foundComponentToRefresh != null)
				{
					childrenClienIds.append(foundComponentToRefresh.getClientId());
					childrenClienIds.append(" ");
				}
			}
		}
		// Each id is followed by a space, so trimming removes the trailing one.
		return childrenClienIds.toString().trim();
	}

}

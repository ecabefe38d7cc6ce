/*
 * Mojarra's select-many checkbox renderer, changed for the "orion" family so that each option is
 * written as a li element holding a label that wraps the checkbox input and its text.
 * renderBeginText and renderEndText are empty, so only the li elements reach the output.
 * renderOption works out selection either from the submitted strings or from the current
 * selections, replacing non-Integer entries with their hash codes. It then writes the markup and
 * calls buildOptionLabelClass and encodeOptionLabel. The nested enums supply lowercase attribute
 * and tag names.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.property.mojarra;

import com.sun.faces.renderkit.Attribute;
import com.sun.faces.renderkit.AttributeManager;
import com.sun.faces.renderkit.RenderKitUtils;
import com.sun.faces.renderkit.html_basic.HtmlBasicRenderer;
import com.sun.faces.renderkit.html_basic.SelectManyCheckboxListRenderer;
import com.sun.faces.util.RequestStateManager;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;

import java.io.IOException;
import java.lang.reflect.Array;

import javax.faces.component.UIComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.model.SelectItem;
import javax.faces.render.FacesRenderer;

@FacesRenderer(componentFamily = "orion", rendererType = HtmlSelectManyCheckboxListRenderer.RENDERER_TYPE)
public class HtmlSelectManyCheckboxListRenderer extends SelectManyCheckboxListRenderer
{
	/**
	 * The annotation uses this constant, so components should refer to the same string.
	 */
	public static final String RENDERER_TYPE = "orion.renderer.xhtml.HtmlSelectManyCheckbox";

	public static enum Attributes
	{
		/**
		 * toString gives the lowercase attribute name. getValue holds a fixed value only for TYPE
		 * ("checkbox") and CHECKED ("checked"), and is null for the rest.
		 */
		TYPE("checkbox") , VALUE , NAME , CHECKED("checked") , FOR;

		private String value;

		Attributes(String value)
		{
			this.value = value;
		}

		Attributes()
		{
			this(null);
		}

		/**
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString()
		{
			return super.toString().toLowerCase();
		}

		public String getValue()
		{
			return value;
		}

	}

	public static enum Tag
	{
		/**
		 * INPUT has no explicit representation, so its toString falls back to the lowercase name
		 * "input".
		 */
		INPUT;

		private String stringRepresentation;

		Tag(String stringRepresentation)
		{
			this.stringRepresentation = stringRepresentation;
		}

		Tag()
		{
			this(null);
		}

		/**
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString()
		{
			if (stringRepresentation != null)
				return stringRepresentation;

			return super.toString().toLowerCase();
		}
	}

	/**
	 * These are the pass-through attributes Mojarra defines for select-many checkboxes, rendered
	 * on every input.
	 */
	private static final Attribute[ ] ATTRIBUTES = AttributeManager.getAttributes(AttributeManager.Key.SELECTMANYCHECKBOX);

	private static final String CLIENT_ID = "clientId";

	// ------------------------------------------------------------- Protected Methods

	/**
	 * Renders nothing before the options.
	 */
	protected void renderBeginText(UIComponent component, int border, boolean alignVertical, FacesContext context, boolean outerTable)
	{
	}

	/**
	 * Renders nothing after the options.
	 */
	protected void renderEndText(UIComponent component, boolean alignVertical, FacesContext context) throws IOException
	{
	}

	/**
	 * Renders an option as a list item holding a label that wraps the checkbox input.
	 */
	protected void renderOption(FacesContext context, UIComponent component, Converter converter, SelectItem selectItem, Object currentSelections, Object[ ] submittedValues, boolean alignVertical, int itemNumber, HtmlBasicRenderer.OptionComponentInfo optionInfo) throws IOException
	{
		Object submittedValue;
		Object itemValue;

		String value = getFormattedValue(context, component, selectItem.getValue(), converter);

		// When submitted values exist, the item's formatted string value is compared with them.
		if (submittedValues != null)
		{
			submittedValue = submittedValues;
			itemValue = value;
		}
		else
		{
			submittedValue = currentSelections;

			// Otherwise, the raw item value is compared with the current selections. For example,
			// ["a", 3] becomes ["a".hashCode(), 3]. A copy is used only when at least one entry
			// was replaced; otherwise the original array is kept.
			if ((submittedValue != null) && (submittedValue.getClass().isArray()))
			{
				int len = Array.getLength(submittedValue);
				Object[ ] valueArray = new Object[len];
				boolean overwrite = false;

				for (int i = 0; i < len; i++)
				{
					Object v = Array.get(submittedValue, i);

					// If not already an int, add its hash code to the array.
					valueArray[i] = v;
					if ((v != null) && !(Integer.class.isAssignableFrom(v.getClass())))
					{
						valueArray[i] = v.hashCode();
						overwrite = true;
					}
				}

				submittedValue = (overwrite ? valueArray : submittedValue);
			}

			itemValue = selectItem.getValue();
		}
		
		// The component is stored under this request-state key before the selection check.
		RequestStateManager.set(context, "com.sun.faces.ComponentForValue", component);
		boolean selected = isSelected(context, component, itemValue, submittedValue, converter);
		// A no-selection option is dropped entirely when hiding is enabled, some selection exists,
		// and this option is not selected.
		if ((optionInfo.isHideNoSelection()) && (selectItem.isNoSelectionOption()) && (currentSelections != null) && (!selected)) {
            return;
        }
		
		ResponseWriter writer = context.getResponseWriter();
		assert writer != null;
		
		// id
		String idString = component.getClientId(context) + UINamingContainer.getSeparatorChar(context) + Integer.toString(itemNumber);
		writer.startElement(Tags.Xhtml.LI.toString(), component);
		
		writer.startElement(Tags.Xhtml.LABEL.toString(), component);
		writer.writeAttribute(Attributes.FOR.toString(), idString, Attributes.FOR.toString());
		
		String labelClass = buildOptionLabelClass(context, component, converter, itemValue, submittedValue, optionInfo);
		writer.writeAttribute(Tags.Attributes.CLASS.toString(), labelClass, null);
		
		writer.startElement(Tag.INPUT.toString(), component);
		// Every checkbox uses the component's client id as its name, so all checked values submit
		// under a single parameter.
		writer.writeAttribute(Attributes.NAME.toString(), component.getClientId(context), CLIENT_ID);
		writer.writeAttribute(Tags.Attributes.ID.toString(), idString, Tags.Attributes.ID.toString());
		writer.writeAttribute(Attributes.VALUE.toString(), value, Attributes.VALUE.toString());
		writer.writeAttribute(Attributes.TYPE.toString(), Attributes.TYPE.getValue(), null);
		if (selected)
			writer.writeAttribute(Attributes.CHECKED.toString(), Boolean.TRUE, null);
		
		RenderKitUtils.renderPassThruAttributes(context, writer, component, ATTRIBUTES, getNonOnClickSelectBehaviors(component));
        RenderKitUtils.renderXHTMLStyleBooleanAttributes(writer, component);
        RenderKitUtils.renderSelectOnclick(context, component, true);
        
        writer.endElement(Tag.INPUT.toString());
        
        // The text is placed after the input inside the label, so clicking the text toggles the
        // box.
        encodeOptionLabel(context, component, converter, selectItem);
        
        writer.endElement(Tags.Xhtml.LABEL.toString());
		writer.endElement(Tags.Xhtml.LI.toString());
		
		// A newline follows each li element.
		writer.writeText("\n", component, null); // Add a newline
	}
	
	/**
     * Renders the label text of an option, escaped unless the item disables escaping.
     * 
     * @param context
     *            the FacesContext for the current request
     * @param optionComponent
     *            the component currently being rendered
     * @param converter
     *            the converter registered on the component
     * @param curItem
     *            the individual item to render
     * 
     * @throws java.io.IOException
     *             if a problem occurs writing the response
     */
    protected void encodeOptionLabel(FacesContext context, UIComponent optionComponent, Converter converter, SelectItem curItem)
            throws IOException {

        ResponseWriter writer = context.getResponseWriter();
        assert(writer != null);


        String vaStr = getFormattedValue(context, optionComponent, curItem.getValue(), converter);
        String label = curItem.getLabel();
        if (label == null)
            label = vaStr;

        // A leading space separates the checkbox from its label text.
        writer.writeText(" ", optionComponent, null);

        // When escaping is off, the label is written as raw markup.
        if (!(curItem.isEscape())) {
            writer.write(label);
        } else {
            writer.writeText(label, optionComponent, "label");
        }

        
    }
    
    /**
     * Build the class for the label
     */
    protected String buildOptionLabelClass(FacesContext context,
            UIComponent component,
            Converter converter,
            Object selectItemValue,
            Object submittedOrSelectedValue,
            HtmlBasicRenderer.OptionComponentInfo optionInfo) {

        // Joins the enabled or disabled class with the selected or unselected class, separated by
        // a space. For example, "on" and "sel" give "on sel". The result is empty when both are
        // null.
        StringBuilder cls = new StringBuilder();

        // add selection css classes
        String labelClass;
        if (optionInfo.isDisabled()) {
            labelClass = optionInfo.getDisabledClass();
        } else {
            labelClass = optionInfo.getEnabledClass();
        }
        if (labelClass != null) {
            cls.append(labelClass);
        }

        // The selection check is repeated here with the same values renderOption passed in.
        if (isSelected(context, component, selectItemValue,
                                  submittedOrSelectedValue, converter)) {

            labelClass = optionInfo.getSelectedClass();
        } else {
            labelClass = optionInfo.getUnselectedClass();
        }
        if (labelClass != null) {
            if (cls.length() > 0) {
                cls.append(" ");
            }
            cls.append(labelClass);
        }

        return cls.toString();
    }
}

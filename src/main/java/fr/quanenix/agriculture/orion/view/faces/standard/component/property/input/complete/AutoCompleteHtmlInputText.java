/*
 * HTML text input that, once validation leaves it valid, queues a ValueChangeEvent from its
 * pre-validation value to its new one whenever compareValues says they differ.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.complete;

import javax.faces.component.html.HtmlInputText;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;

public class AutoCompleteHtmlInputText extends HtmlInputText
{

	public AutoCompleteHtmlInputText()
	{
		super();
	}

	@Override
	public void validate(final FacesContext context)
	{
		// Read before super.validate, which may store a new converted value, so that the two can
		// be compared afterwards.
		final Object previous = getValue();
		super.validate(context);
		// raise an event only if no conversion error exists
		if (isValid())
		{
			final Object newValue = getValue();
			if (!compareValues(previous, newValue))
			{
				queueEvent(new ValueChangeEvent(this, previous, newValue));
			}
		}
	}
}

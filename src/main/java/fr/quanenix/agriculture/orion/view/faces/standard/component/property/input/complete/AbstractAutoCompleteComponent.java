/*
 * Base for text inputs with completion. The wrapped value component is an
 * AutoCompleteHtmlInputText, and the completion options live in the state helper. initialize
 * registers the shared value-change listener and adds a completion-data facet when none exists
 * yet.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.complete;

import fr.quanenix.agriculture.orion.view.CompletionProvider;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.InputTextComponent;

import javax.faces.component.UIOutput;

public abstract class AbstractAutoCompleteComponent extends InputTextComponent
{

	protected enum PropertyKeys
	{
		renderIdsOnComplete, minlength, execute;
	}

	/**
	 * One listener instance serves every component; it has no instance fields and reaches the
	 * component through each event.
	 */
	private static final AutoValueChangeListener AUTO_VALUE_CHANGE_LISTENER = new AutoValueChangeListener();

	@Override
	protected UIOutput createWrappedValueComponent()
	{
		final UIOutput wrapped = new AutoCompleteHtmlInputText();
		return wrapped;
	}

	public String getRenderIdsOnComplete()
	{
		return (String) getStateHelper().eval(PropertyKeys.renderIdsOnComplete);
	}

	public void setRenderIdsOnComplete(String renderIdsOnComplete)
	{
		getStateHelper().put(PropertyKeys.renderIdsOnComplete, renderIdsOnComplete);
	}

	public String getExecute()
	{
		return (String) getStateHelper().eval(PropertyKeys.execute);
	}

	public void setExecute(String execute)
	{
		getStateHelper().put(PropertyKeys.execute, execute);
	}

	public Integer getMinlength()
	{
		// Returns null when neither a value nor a value expression is set for minlength, since
		// eval is called without a default.
		return (Integer) getStateHelper().eval(PropertyKeys.minlength);
	}

	public void setMinlength(Integer minlength)
	{
		getStateHelper().put(PropertyKeys.minlength, minlength);
	}

	@Override
	protected void initialize()
	{
		super.initialize();
		addValueChangeListener(AUTO_VALUE_CHANGE_LISTENER);
		// An existing facet is kept, so calling initialize again does not replace it.
		if (getFacet(CompletionDataComponent.FACET) == null)
		{
			CompletionDataComponent data = new CompletionDataComponent();
			data.setId(getId() + CompletionDataComponent.ID_SUFFIX);
			getFacets().put(CompletionDataComponent.FACET, data);
		}
	}

	public CompletionProvider getCompletionProvider()
	{
		// Throws ClassCastException when the controller does not implement CompletionProvider.
		return (CompletionProvider) getControllerInstance();
	}
}

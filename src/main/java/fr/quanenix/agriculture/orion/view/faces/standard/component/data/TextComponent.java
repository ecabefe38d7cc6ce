package fr.quanenix.agriculture.orion.view.faces.standard.component.data;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.ValueHolder;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Component which wraps an internal control to provide its value. It takes the
 * possibility to display a local value like textbox component but not to edit
 * it.
 * 
 */
@FacesComponent("orion.component.Text")
public class TextComponent extends AbstractBaseComponent implements
		ValueHolder {

	/**
	 * Property keys
	 */
	protected enum PropertyKeys {
		/**
		 * Each constant name is both the state key and the attribute name;
		 * applyValueToOutputComponent looks up the expression under "value", the name of the value
		 * constant.
		 */
		title, converter, value, escape;
	}

	/**
	 * Suffix used in the child's identifier.
	 */
	public static final String OUTPUT_COMPONENT_ID_SUFFIX = "-out";

	/**
	 * Throws IllegalStateException when the output facet is missing, for example when the id has
	 * changed since the facet was created.
	 */
	public UIOutput secureGetOutputComponent() {
		UIOutput uiOutput = getOutputComponent();
		if (uiOutput == null) {
			throw new IllegalStateException(
					"UIOutput component is null and should not");
		}
		return uiOutput;
	}

	@Override
	protected void initialize() {
		super.initialize();
		// The facet is keyed by the id, so this runs after super.initialize() in case the id is
		// set there.
		checkForWrappedOutputValueComponent();
	}

	protected void checkForWrappedOutputValueComponent() {
		if (getOutputComponent() == null) {
			UIOutput wrapped = createWrappedValueComponent();
			wrapped.setId(generateIdForWrappedOutput());
			// The facet key equals the child's id, so getOutputComponent finds it: id "price"
			// gives facet key "price-out".
			getFacets().put(wrapped.getId(), wrapped);
		}
	}

	/**
	 * Get the output component which holds the value. Subclasses may override
	 * this method to change the control instanciated.
	 * 
	 * @return output to hold the model's value
	 */
	protected UIOutput createWrappedValueComponent() {
		return new HtmlOutputText();
	}

	// ValueHolder IMPL ---------------------------------------------------------
	/**
	 * @see javax.faces.component.ValueHolder#getLocalValue()
	 */
	@Override
	public Object getLocalValue() {
		// Creates the facet if it is missing, so this does not throw before initialize(). It
		// returns the wrapped output's local value, not this component's own value.
		checkForWrappedOutputValueComponent();
		return secureGetValueHolderComponent().getLocalValue();
	}

	/* (non-Javadoc)
	 * @see javax.faces.component.ValueHolder#getValue()
	 */
	@Override
	public Object getValue() {
		// Reads this component's own value or expression. getLocalValue() instead reads the
		// wrapped output.
		return getStateHelper().eval(PropertyKeys.value);
	}

	/**
	 * @see javax.faces.component.ValueHolder#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object value) {
		getStateHelper().put(PropertyKeys.value, value);
	}

	public boolean isEscape() {
		// When escape was never set, it defaults to true.
		return (Boolean) getStateHelper()
				.eval(PropertyKeys.escape, Boolean.TRUE);
	}

	public void setEscape(boolean escape) {
		getStateHelper().put(PropertyKeys.escape, escape);
	}

	/**
	 * @see javax.faces.component.ValueHolder#getConverter()
	 */
	public Converter getConverter() {
		return (Converter) getStateHelper().eval(PropertyKeys.converter);
	}

	/**
	 * @see javax.faces.component.ValueHolder#setConverter(javax.faces.convert.Converter)
	 */
	@Override
	public void setConverter(Converter converter) {
		getStateHelper().put(PropertyKeys.converter, converter);
	}

	/**
	 * Get the ValueHolder descendant of this component.
	 * 
	 * @return ValueHolder associated to this Text
	 */
	public final ValueHolder secureGetValueHolderComponent() {
		UIOutput outputComponent = getOutputComponent();
		if (outputComponent == null) {
			throw new IllegalStateException(
					"ValueHolder component is null and should not");
		}
		return outputComponent;
	}

	/**
	 * Get the UIOutput descendant of this component.
	 * 
	 * @return the UIOutput associated to this Text
	 */
	public final UIOutput getOutputComponent() {
		// Throws ClassCastException if another kind of component sits under this key.
		return (UIOutput) getFacets().get(generateIdForWrappedOutput());
	}

	/**
	 * Return the identifier of the wrapped output chid element. The identifier
	 * is composed with the current component's identifier and a const suffix.
	 * 
	 * @return output identifer
	 */
	protected final String generateIdForWrappedOutput() {
		// With a null id, this gives "null-out".
		return getId() + OUTPUT_COMPONENT_ID_SUFFIX;
	}

	// COMPONENT IMPL -----------------------------------------------------------
	/** 
	 * @see fr.quanenix.agriculture.orion.view.faces.core.
	 * AbstractBaseComponent#prepareEncode(javax.faces.context.FacesContext)
	 */
	@Override
	public void prepareEncode(FacesContext facesContext) {
		super.prepareEncode(facesContext);
		applyToOutputComponent();
	}

	/**
	 * Apply attributes of the current component on the internal wrapped
	 * component. This method is executed during
	 * {@link TextComponent#prepareEncode(FacesContext)}.
	 */
	protected void applyToOutputComponent() {
		// Transmits the value to the Output Component
		// that wraps the internal control.
		UIOutput uiOutput = secureGetOutputComponent();
		// Attributes are applied first, then the value, then the converter.
		applyAttributesToOutputComponent(uiOutput);
		applyValueToOutputComponent(uiOutput);
		applyConverterToOutputComponent(uiOutput);
	}

	/**
	 * Apply the value of the current component on the wrapped output.
	 * 
	 * @param uiOutput
	 *            wrapped output component
	 */
	protected final void applyValueToOutputComponent(UIOutput uiOutput) {
		// Forward the value expression when there is one,
		// otherwise the local value.
		ValueExpression valueValueExpression = getValueExpression(PropertyKeys.value
				.toString());
		// An expression is passed on as is, so the wrapped output evaluates it itself while
		// rendering. Otherwise the stored value is copied.
		if (valueValueExpression == null) {
			uiOutput.setValue(getValue());
		} else {
			uiOutput.setValueExpression("value", valueValueExpression);
		}
	}

	/**
	 * Apply the converter of the current component on the wrapped output.
	 * 
	 * @param uiOutput
	 *            wrapped output component
	 */
	protected final void applyConverterToOutputComponent(UIOutput uiOutput) {
		ValueExpression converterExpression = getValueExpression(PropertyKeys.converter
				.toString());
		if (converterExpression == null) {
			uiOutput.setConverter(getConverter());
		} else {
			uiOutput.setValueExpression("converter", converterExpression);
		}
	}

	/**
	 * Apply the current component's escape attribute on the wrapped output.
	 * 
	 * @param uiOutput
	 *            wrapped output component
	 */
	protected final void applyAttributesToOutputComponent(UIOutput uiOutput) {
		// Only false is pushed, leaving the wrapped output's default in place. When escape is
		// false, the wrapped output must be an HtmlOutputText, or the cast fails.
		if (Boolean.FALSE.equals(isEscape())) {
			((HtmlOutputText) uiOutput).setEscape(false);
		}
	}
}

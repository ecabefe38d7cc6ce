/*
 * Displays a property value as text in a read-only HtmlInputText. When configured, the value is
 * either copied, shared as the same expression, or rewritten to reach a sub-property named by
 * displayLabelProperty. Rendered and disabled state come from an authorization aspect called with
 * a prebuilt join point. processUpdates is left empty, so nothing flows back to the model.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.output;

import fr.quanenix.agriculture.orion.security.authorization.aop.RenderableAndDisableableAspect;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.ForProvider;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlInputText;
import javax.faces.context.FacesContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@FacesComponent(value = "orion.component.OutputText")
public class OutputTextComponent extends AbstractPropertyComponent implements ForProvider {
	protected enum PropertyKeys {
		// usefull when applied on property
		displayLabelProperty;
	}

	/** join point handed to the rendering / disabling authorization aspect */
	private static final JoinPoint.StaticPart COMPUTE_STATE_JOIN_POINT;

	static {
		final Factory factory = new Factory("OutputTextComponent.java", OutputTextComponent.class);
		COMPUTE_STATE_JOIN_POINT = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "computeRenderedAndDisabledState",
						"fr.quanenix.agriculture.orion.view.faces.standard.component.property.output.OutputTextComponent",
						"", "", "", "void"), 75);
	}

	@Override
	protected final void applyValueToOutputComponent(final UIOutput uiOutput) {
		// apply expression to the property of an object
		final String valueKey = AbstractPropertyComponent.PropertyKeys.value.toString();
		final ValueExpression valueValueExpression = getValueExpression(valueKey);

		// With no binding, the current value is copied once, so later changes to this component's
		// value are not seen by the wrapped output.
		if (valueValueExpression == null) {
			uiOutput.setValue(getValue());

		} else {
			final String field = getDisplayLabelProperty();

			if (field == null) {
				// The same expression is shared, so the wrapped output evaluates the model
				// property itself whenever it reads its value.
				uiOutput.setValueExpression(valueKey, valueValueExpression);

			} else {
				final FacesContext facesContext = getFacesContext();
				final ELContext eLContext = facesContext.getELContext();

				final String originalExpressionString = valueValueExpression.getExpressionString();

				// Assumes the expression string ends with its closing brace. Dropping the last
				// character and appending the field turns #{bean.crop} with field label into
				// #{bean.crop.label}.
				final StringBuilder newExpressionString = new StringBuilder(originalExpressionString.substring(0,
						originalExpressionString.length() - 1));
				newExpressionString.append(".").append(field).append("}");

				// create the new value expression based on original value
				// so that a more "strict" forced field can be applied
				final ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
				// Object.class as the expected type leaves the result uncoerced, so a property of
				// any type can be shown.
				final ValueExpression newValueExpression = expressionFactory.createValueExpression(eLContext,
						newExpressionString.toString(), Object.class);

				uiOutput.setValueExpression(valueKey, newValueExpression);
			}
		}
	}

	public String getDisplayLabelProperty() {
		// Kept in StateHelper so it survives state saving; eval also resolves a value expression
		// bound under the same key.
		return (String) getStateHelper().eval(PropertyKeys.displayLabelProperty);
	}

	public void setDisplayLabelProperty(final String displayLabelProperty) {
		getStateHelper().put(PropertyKeys.displayLabelProperty, displayLabelProperty);
	}

	@Override
	protected UIOutput createWrappedValueComponent() {
		final HtmlInputText wrapped = new HtmlInputText();
		// The read-only input keeps the look of an input field while preventing edits, and
		// processUpdates ignores anything submitted.
		wrapped.setReadonly(true);
		return wrapped;
	}

	@Override
	public void computeRenderedAndDisabledState() {
		// Builds a runtime join point from the shared static part, with this component as both
		// this and target, and runs the aspect's before advice; nothing else happens here.
		final JoinPoint point = Factory.makeJP(COMPUTE_STATE_JOIN_POINT, this, this);
		RenderableAndDisableableAspect.aspectOf().beforeAuthorizeDisableable(point);
	}

	/**
	 * @see fr.quanenix.agriculture.orion.view.faces.standard.component.property.ForProvider#getForValue()
	 */
	@Override
	public String getForValue() {
		// Label for attributes target the wrapped output's client id, since that is the element
		// actually rendered.
		return generateClientIdForWrappedOutput();
	}

	/**
	 * @see fr.quanenix.agriculture.orion.view.faces.standard.component.property.ForProvider#getForComponent()
	 */
	@Override
	public ForProvider getForComponent() {
		return this;
	}

	@Override
	public void processUpdates(final FacesContext context) {
		/* read-only component: no model update */
	}

}

/*
 * Configures a read-only date/time display field. The component wraps a read-only HtmlInputText.
 * When configuration is applied, it attaches a DateTimeConverter built from its pattern property
 * and the JVM default time zone, unless a converter is already set. Rendered and disabled state
 * come from handing a join point for computeRenderedAndDisabledState to an authorization aspect.
 * Model updates are suppressed.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.output;

import fr.quanenix.agriculture.orion.security.authorization.aop.RenderableAndDisableableAspect;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.ForProvider;

import java.util.TimeZone;

import javax.faces.application.Application;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlInputText;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.DateTimeConverter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public abstract class AbstractOutputDateAndTimeComponent extends AbstractPropertyComponent implements ForProvider {
	protected enum PropertyKeys {
		pattern;
	}

	/** jsf DateTime build-in converter */
	public static final String CONVERTER_ID = "javax.faces.DateTime";

	/** join point handed to the rendering / disabling authorization aspect */
	private static final JoinPoint.StaticPart COMPUTE_STATE_JOIN_POINT;

	static {
		// Built once at class load, so each call of computeRenderedAndDisabledState reuses the
		// same static join point part.
		final Factory factory = new Factory("AbstractOutputDateAndTimeComponent.java",
				AbstractOutputDateAndTimeComponent.class);
		COMPUTE_STATE_JOIN_POINT = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "computeRenderedAndDisabledState",
						"fr.quanenix.agriculture.orion.view.faces.standard.component.property.output.AbstractOutputDateAndTimeComponent",
						"", "", "", "void"), 58);
	}

	/**
	 * Create a DateTime converter using the component pattern and the default time zone.
	 */
	protected Converter createConverter(final String converterId) {
		final Application application = getFacesContext().getApplication();
		// The id must resolve to a DateTimeConverter, or this cast fails with ClassCastException.
		final DateTimeConverter converter = (DateTimeConverter) application.createConverter(converterId);
		converter.setPattern(getPattern());
		// Without an explicit zone, the JSF DateTimeConverter formats in GMT; the JVM default is
		// set instead so displayed times follow the server's local clock.
		final TimeZone defaultTimezone = TimeZone.getDefault();
		converter.setTimeZone(defaultTimezone);
		return converter;
	}

	@Override
	protected UIOutput createWrappedValueComponent() {
		final HtmlInputText wrapped = new HtmlInputText();
		wrapped.setReadonly(true);
		return wrapped;
	}

	@Override
	protected void applyToComponent() {
		super.applyToComponent();

		applyDateTimeConverter();
	}

	/**
	 * Apply DateTime Converter to wrapped value component.
	 */
	protected void applyDateTimeConverter() {
		final Converter converter = getConverter();
		final boolean converterApplied = converter != null;

		// An existing converter, whether set in the view or by an earlier call, is kept, so
		// repeated application never replaces it.
		if (!converterApplied) {
			final Converter convertAfterApplication = createConverter(CONVERTER_ID);

			// pattern is applied to convert
			setConverter(convertAfterApplication);
		}
	}
	
	@Override
	public void computeRenderedAndDisabledState() {
		// Passes this component, as both this and target, to the aspect's before advice; the
		// aspect alone decides rendered and disabled state.
		final JoinPoint point = Factory.makeJP(COMPUTE_STATE_JOIN_POINT, this, this);
		RenderableAndDisableableAspect.aspectOf().beforeAuthorizeDisableable(point);
	}

	/**
	 * @see fr.quanenix.agriculture.orion.view.faces.standard.component.property.ForProvider#getForValue()
	 */
	@Override
	public String getForValue() {
		return generateClientIdForWrappedOutput();
	}

	/**
	 * @see fr.quanenix.agriculture.orion.view.faces.standard.component.property.ForProvider#getForComponent()
	 */
	@Override
	public ForProvider getForComponent() {
		return this;
	}

	/**
	 * Format pattern.
	 */
	public String getPattern() {
		// Stored in StateHelper so it survives state saving; eval returns the local value or
		// evaluates a value expression bound under the pattern key.
		return (String) getStateHelper().eval(PropertyKeys.pattern);
	}

	/**
	 * Not calling super means neither this component nor its children push submitted values into
	 * the model.
	 */
	@Override
	public void processUpdates(final FacesContext context) {
		/* read-only component: no model update */
	}

	public void setPattern(final String pattern) {
		getStateHelper().put(PropertyKeys.pattern, pattern);
	}
}

package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.date.OrionDateTimeConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlInputText;
import javax.faces.convert.ConverterException;
import javax.faces.convert.DateTimeConverter;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common class for component for input date, time, datetime, ... tags that extends from html5 and can be combined when js is enabled with
 * other js plugins, in that case we generate properly the expected date input tag
 * 
 * 
 */
public abstract class AbstractInputDateAndTimeComponent extends AbstractInputComponent {

    /**
     * Enumeration of PropertyKey for this component rendering. some by inheritance from {@link AbstractInputComponent}
     */
    protected enum PropertyKeys {
        /**
         * Kind of date or time type
         */
        type,
        /**
         * Minimun Kind of date or time type rendered date string as it should be for ui widget
         */
        min,
        /**
         * Maximun Kind of date or time type rendered date string as it should be for ui widget
         */
        max,
        /**
         * Pattern used by the widget
         */
        widgetPattern,
        /**
         * Pattern for user displaying
         */
        displayPattern;
    }

    /**
     * Logger instance
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractInputDateAndTimeComponent.class);

    /**
     * Set the kind of output date
     * 
     * @param type
     *            kind of input date type
     * 
     */
    public void setType(String type) {
        // The type must be one of Type's lower-cased names ("datetime", "date" or "time").
        // Anything else, null included, is rejected before it reaches the state helper.
        List<String> typesAsStringList = Type.valuesAsString();
        if (!typesAsStringList.contains(type)) {
            throw new IllegalArgumentException(
                    "The value of the type attribute should be one of the following: datetime, date, time");
        }
        getStateHelper().put(PropertyKeys.type, type);
    }

    /**
     * Get the kind of output date
     * 
     * @return kind of input date type
     * 
     * @see Type
     */
    public String getType() {
        return (String) getStateHelper().eval(PropertyKeys.type);
    }

    /**
     * Set the minimum date string formated with places holder as defined in property {@link #displayPattern}
     * 
     * @param min
     *            string date representation of the intented minimum date
     */
    public void setMin(String min) {
        getStateHelper().put(PropertyKeys.min, min);
    }

    /**
     * @return min date as string in format defined by place holders of the property {@link #displayPattern}
     */
    public String getMin() {
        return (String) getStateHelper().eval(PropertyKeys.min);
    }

    /**
     * Set the maximum date string formated with places holder as defined in property {@link #displayPattern}
     * 
     * @param max
     *            string date representation of the intented maximum date
     */
    public void setMax(String max) {
        getStateHelper().put(PropertyKeys.max, max);
    }

    /**
     * @return max date as string in format defined by place holders of the property {@link #displayPattern}
     */
    public String getMax() {
        return (String) getStateHelper().eval(PropertyKeys.max);
    }

    /**
     * 
     * @return pattern used by the widget
     */
    public String getWidgetPattern() {
        return (String) getStateHelper().eval(PropertyKeys.widgetPattern);
    }

    /**
     * 
     * @param widgetPattern
     *            pattern used by the widget
     */
    public void setWidgetPattern(String widgetPattern) {
        getStateHelper().put(PropertyKeys.widgetPattern, widgetPattern);
    }

    /**
     * 
     * @return pattern for user displaying
     */
    public String getDisplayPattern() {
        return (String) getStateHelper().eval(PropertyKeys.displayPattern);
    }

    /**
     * 
     * @param displayPattern
     *            as java pattern
     * @see {@link SimpleDateFormat#SimpleDateFormat(String pattern, java.util.Locale locale)}
     */
    public void setDisplayPattern(String displayPattern) {
        getStateHelper().put(PropertyKeys.displayPattern, displayPattern);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected UIOutput createWrappedValueComponent() {
        HtmlInputText htmlInputText = new HtmlInputText();
        Map<String, Object> attributes = htmlInputText.getAttributes();
        // The wrapped input starts as type "date". applyCommonsToOutputComponent replaces that
        // when a type attribute is set on this component.
        attributes.put(PropertyKeys.type.toString(), Type.DATE.toString());

        return htmlInputText;
    }

    /**
     * Apply to the component itself
     * 
     */
    @Override
    protected void applyToComponent() {
        super.applyToComponent();
        // Apply default date time converter
        applyDateTimeConverter();
        // the submitted value is checked against min and max
        if (StringUtils.isNotBlank(getMin()) || StringUtils.isNotBlank(getMax())) {
            // The range validator is added only when at least one bound is non-blank. All
            // RangeValidator instances are equal to one another, so collections that use equals
            // see them as one validator.
            addValidator(new RangeValidator());
        }
    }

    /**
     * Checks a submitted value against min and max (display pattern), compared at the precision of the widget pattern.
     *
     * @throws ValidatorException
     *             if the value is before min or after max
     */
    protected void checkRange(Date value) throws ValidatorException {
        String min = getMin();
        String max = getMax();
        DateTimeConverter widget = new DateTimeConverter();
        widget.setPattern(getWidgetPattern());
        widget.setTimeZone(TimeZone.getDefault());
        // The value is formatted and then reparsed with the widget pattern, which drops any
        // precision the widget does not show. With a widget pattern of yyyy-MM-dd, for example, a
        // value at 15:30 on the max day becomes midnight of that day. It is then not after max, so
        // it passes.
        Date compared = (Date) widget.getAsObject(getFacesContext(), this, widget.getAsString(getFacesContext(), this, value));
        // The bounds are parsed with the display pattern. The comparisons are strict, so a value
        // equal to min or max is accepted.
        boolean tooEarly = StringUtils.isNotBlank(min) && compared.before(convertStringToDate(min));
        boolean tooLate = StringUtils.isNotBlank(max) && compared.after(convertStringToDate(max));
        if (tooEarly || tooLate) {
            String text;
            // When both bounds are set, the message names both of them, whichever one was crossed.
            if (StringUtils.isNotBlank(min) && StringUtils.isNotBlank(max)) {
                text = Messages.getMessage("view.faces.InputDate.notBetween", new Object[] { min, max });
            } else if (tooEarly) {
                text = Messages.getMessage("view.faces.InputDate.beforeMin", new Object[] { min });
            } else {
                text = Messages.getMessage("view.faces.InputDate.afterMax", new Object[] { max });
            }
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, text, text));
        }
    }

    /**
     * Validator of the wrapped input: the component that owns it checks the value against its min and max.
     */
    public static class RangeValidator implements Validator, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public void validate(javax.faces.context.FacesContext context, UIComponent component, Object value)
                throws ValidatorException {
            // Only Date values are checked, so null and other types pass. The check runs only when
            // the validated input's parent is a date and time component.
            if (value instanceof Date && component.getParent() instanceof AbstractInputDateAndTimeComponent) {
                ((AbstractInputDateAndTimeComponent) component.getParent()).checkRange((Date) value);
            }
        }

        @Override
        public boolean equals(Object other) {
            // Every instance equals every other, and the hash is a class constant.
            return other instanceof RangeValidator;
        }

        @Override
        public int hashCode() {
            return RangeValidator.class.hashCode();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyCommonsToOutputComponent(UIOutput uiOutput) {
        // Attributes default behavior
        super.applyCommonsToOutputComponent(uiOutput);
        Map<String, Object> attributes = uiOutput.getAttributes();

        // Set html input type date,time, datetime
        String type = getType();
        // With no type set, the attributes put by createWrappedValueComponent are left unchanged.
        if (type != null) {
            attributes.put(PropertyKeys.type.toString(), type);
            // rendered by the input text renderer only as a pass-through attribute (HTML5 datetime-local)
            uiOutput.getPassThroughAttributes().put(PropertyKeys.type.toString(),
                    Type.DATETIME.toString().equals(type) ? "datetime-local" : type);
        }

        // Apply min and max attributes in the widget pattern
        checkAndApplyMin(uiOutput);
        checkAndApplyMax(uiOutput);

    }

    /**
     * Check and apply min attribute value to the wrapped value component, converted from the display pattern to the widget pattern
     * 
     * @param uiOutput
     *            component to set attribute min
     */
    protected void checkAndApplyMin(UIOutput uiOutput) {
        String min = getMin();


        // The min is written in the display pattern, but the widget reads the widget pattern. The
        // value is parsed with one and formatted with the other, for example dd/MM/yyyy to
        // yyyy-MM-dd. Both sides use the default time zone, so the wall-clock fields survive the
        // round trip.
        if (StringUtils.isNotBlank(min)) {
            try {
                // Convert min from component displaying pattern to widget pattern
                Date minDate = convertStringToDate(min);

                // Get as string in the format of the widget
                DateTimeConverter converter = new DateTimeConverter();
                converter.setPattern(getWidgetPattern());
                // Use the default time zone
                TimeZone defaultTimezone = TimeZone.getDefault();
                converter.setTimeZone(defaultTimezone);

                String minValue = converter.getAsString(getFacesContext(), this, minDate);

                Map<String, Object> attributes = uiOutput.getAttributes();
                attributes.put(PropertyKeys.min.toString(), minValue);
                uiOutput.getPassThroughAttributes().put(PropertyKeys.min.toString(), minValue);
            } catch (ConverterException ce) {
                // A bound that does not match the display pattern fails the rendering instead of
                // producing a user message.
                throw new IllegalStateException(
                        "InputDate min attribute is expected the format given by the pattern attribute : " + getDisplayPattern(), ce);
            }

        }
    }

    /**
     * Check and apply max attribute value to the wrapped value component
     * 
     * @param uiOutput
     *            component to set attribute max
     */
    protected void checkAndApplyMax(UIOutput uiOutput) {
        String max = getMax();
        // This follows the same conversion as checkAndApplyMin: display pattern in, widget pattern
        // out, default time zone on both sides.
        if (StringUtils.isNotBlank(max)) {
            try {
                // Convert max from component displaying pattern to widget pattern
                Date maxDate = convertStringToDate(max);

                // Get as string in the format of the widget
                DateTimeConverter converter = new DateTimeConverter();
                converter.setPattern(getWidgetPattern());
                // Use the default time zone
                TimeZone defaultTimezone = TimeZone.getDefault();
                converter.setTimeZone(defaultTimezone);

                String maxValue = converter.getAsString(getFacesContext(), this, maxDate);

                Map<String, Object> attributes = uiOutput.getAttributes();
                attributes.put(PropertyKeys.max.toString(), maxValue);
                uiOutput.getPassThroughAttributes().put(PropertyKeys.max.toString(), maxValue);
            } catch (ConverterException ce) {
                throw new IllegalStateException(
                        "InputDate min attribute is expected the format given by the pattenr attribute : " + getDisplayPattern(), ce);
            }

        }
    }

    /**
     * If not yet there, apply the default converter for date and time
     * 
     */
    protected void applyDateTimeConverter() {
        // Set up default converter for date component like managed bean property denoted by value attribute
        if (getConverter() == null) {
            // A converter set on the page is kept. Otherwise submitted strings are parsed with the
            // widget pattern, not the display pattern, and OrionDateTimeConverter merges them into
            // the current value.
            DateTimeConverter converter = new OrionDateTimeConverter();
            setConverter(converter);
            // Use widget pattern as the internal render pattern
            converter.setPattern(getWidgetPattern());
            // Use the default time zone
            TimeZone defaultTimezone = TimeZone.getDefault();
            converter.setTimeZone(defaultTimezone);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyDefaultValue() {
        Object value = getValue();
        // The default applies only when there is no value yet. A String default must follow the
        // display pattern; any other type fails.
        if (value == null) {
            // Apply a default value like new Date() that is not managed by component behavior
            Object defaultValue = getDefaultValue();
            if (defaultValue != null) {
                // Check type : should be date or string
                if (Date.class.isAssignableFrom(defaultValue.getClass())
                        || String.class.isAssignableFrom(defaultValue.getClass())) {

                    Date defautDateValue = Date.class.isAssignableFrom(defaultValue.getClass()) ? (Date) defaultValue : null;
                    try {
                        defautDateValue = defautDateValue == null ? convertStringToDate(((String) defaultValue))
                                : defautDateValue;
                    } catch (ConverterException e) {
                        throw new IllegalStateException("InputDate defaultValue as String should be in format : "
                                + getDisplayPattern());
                    }

                    // Check if we the date can be accepted
                    boolean checkIsOk = checkDefaultDateValue(defautDateValue);
                    if (checkIsOk) {
                        // Apply to valueExpression
                        ValueExpression valueValueExpression = getValueExpression(AbstractPropertyComponent.PropertyKeys.value.toString());
                        // Without a value expression the date is stored locally. Otherwise it is
                        // written to the model through EL.
                        if (valueValueExpression == null) {
                            setValue(defautDateValue);
                        } else {
                            valueValueExpression.setValue(getFacesContext().getELContext(), defautDateValue);
                        }
                    } else {
                        String msg = String
                                .format("defaultValue %s for InputDate with id : %s is ingored because the value isn't between min value : %s and max value %s defnied for this input date",
                                        defautDateValue, getId(), getMin(), getMax());
                        LOGGER.warn(msg);
                    }
                } else {
                    throw new IllegalStateException(
                            "InputDate defaultValue should be either of type java.lang.Date or a String in format : "
                                    + getDisplayPattern());
                }

            }
        }
    }

    /**
     * Check default date value
     * 
     * @param defautDateValue
     *            default date value
     * @return
     */
    protected boolean checkDefaultDateValue(Date defautDateValue) {
        String min = getMin();
        String max = getMax();

        // A blank bound counts as satisfied.
        boolean checkMin = StringUtils.isBlank(min);
        if (StringUtils.isNotBlank(min)) {
            Date minDate = convertStringToDate(min);
            // Strict comparison, so a date equal to min fails this check.
            checkMin = defautDateValue.after(minDate);
        }

        boolean checkMax = StringUtils.isBlank(max);
        if (StringUtils.isNotBlank(max)) {
            Date maxDate = convertStringToDate(max);
            checkMax = defautDateValue.before(maxDate);
        }

        if (checkMin && checkMax) {
            return true;
        }
        return false;
    }

    /**
     * Converte a dateAsString to a Date object
     * 
     * @param dateAsString
     * @return
     */
    protected Date convertStringToDate(String dateAsString) throws ConverterException {
        // Convert input string using the display pattern
        try {
            // The string is parsed with the display pattern in the default time zone. A
            // ConverterException propagates to the caller.
            DateTimeConverter converter = new DateTimeConverter();
            converter.setPattern(getDisplayPattern());
            // Use the default time zone
            TimeZone defaultTimezone = TimeZone.getDefault();
            converter.setTimeZone(defaultTimezone);
            Date date = (Date) converter.getAsObject(getFacesContext(), this, dateAsString);
            return date;
        } catch (ConverterException ce) {
            throw ce;
        }

    }

    /**
     * Type for input date kind of html input date
     * 
     * @see #type
     */
    public enum Type {
        DATETIME, DATE, TIME;

        private String value;

        Type(String value) {
            this.value = value;
        }

        Type() {
            this(null);
        }

        @Override
        public String toString() {
            // Lower-cases the constant name, e.g. DATETIME becomes "datetime". These strings are
            // what setType accepts and what the HTML type attribute receives.
            return super.toString().toLowerCase();
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns the values as string
         * 
         */
        public static List<String> valuesAsString() {
            // A new list is built on each call, in declaration order: datetime, date, time.
            List<String> valuesAsString = new ArrayList<String>();
            for (Type type : Type.values()) {
                valuesAsString.add(type.toString());
            }
            return valuesAsString;
        }

    }
}

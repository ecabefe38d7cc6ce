package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.date;

import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.AbstractInputDateAndTimeComponent;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.DateTimeConverter;

public class OrionDateTimeConverter extends DateTimeConverter {

	protected static final String KEY_PREFIX = "fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.date.";

	/**
	 * When converter is called it means that real date has been changed, but we have to keep time
	 * part if it is an inputDate or keep date part if it is inputTime.
	 */
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		// The super converter yields null for an empty input. That null is returned as is and
		// nothing is recorded for the request.
		final Date newDate = (Date) super.getAsObject(context, component, value);
		if (newDate == null)
			return null;

		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTime(newDate);

		return getDateTimeMixedWithPrecedentInRequest(context, component, newCalendar);
	}

	/**
	 * Set the correct data or time to original value
	 */
	protected Date getDateTimeMixedWithPrecedentInRequest(FacesContext context,
			UIComponent component, Calendar newCalendar) {
		// With nothing recorded and a null model value, the merge starts from the current time.
		Calendar originalCalendar = Calendar.getInstance();
		// The converter must sit on the wrapped input of a date and time component that has a
		// value expression.
		final AbstractInputDateAndTimeComponent parentComponent = (AbstractInputDateAndTimeComponent) component
				.getParent();

		final Map<String, Object> requestMap = context.getExternalContext().getRequestMap();
		final ValueExpression valueExpression = parentComponent.getValueExpression("value");

		// The key is the value expression text, so inputs bound to the same property share one
		// merged value per request. For example, with a model of day D at 10:00, a date input
		// submitting day E stores E at 10:00, and a time input then submitting 14:30 yields E at
		// 14:30.
		String key = KEY_PREFIX + valueExpression.getExpressionString();

		// The component has already been loaded
		if (requestMap.containsKey(key)) {
			Date otherDate = (Date) requestMap.get(key);
			originalCalendar.setTime(otherDate);
		}
		// The component is in first treatement
		else {
			final Date currentDateOnBusiness = (Date) parentComponent.getValue();
			if (currentDateOnBusiness != null) {
				originalCalendar.setTime(currentDateOnBusiness);
			}
		}
		if (parentComponent instanceof InputDateComponent) {
			originalCalendar.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR));
			originalCalendar.set(Calendar.MONTH, newCalendar.get(Calendar.MONTH));
			originalCalendar.set(Calendar.DAY_OF_MONTH, newCalendar.get(Calendar.DAY_OF_MONTH));

		} else if (parentComponent instanceof InputTimeComponent) {
			originalCalendar.set(Calendar.HOUR_OF_DAY, newCalendar.get(Calendar.HOUR_OF_DAY));
			originalCalendar.set(Calendar.MINUTE, newCalendar.get(Calendar.MINUTE));
			// Seconds and milliseconds are zeroed because the time input carries only hours and
			// minutes.
			originalCalendar.set(Calendar.SECOND, 0);
			originalCalendar.set(Calendar.MILLISECOND, 0);
		} else {
			// date et heure (InputDatetime) : la valeur saisie entiere
			originalCalendar.setTime(newCalendar.getTime());
		}

		requestMap.put(key, originalCalendar.getTime());

		return originalCalendar.getTime();
	}

}

package fr.quanenix.agriculture.orion.helper;

import java.util.Calendar;
import java.util.Date;

/**
 * DateHelper
 * 
 *
 */
public class DateHelper {

    /**
     * Retourne la date passée en paramètre moins une minute
     * @param currentDate 
     * @return Date
     */
    public static Date getCurrentFromDateMinusOneMinute(Date currentDate) {
    	Calendar now = Calendar.getInstance();
    	now.setTime(currentDate);
    	// add carries into larger fields, so 00:00 becomes 23:59 of the previous day.
    	now.add(Calendar.MINUTE, -1);
    	return now.getTime();
    }
    
    /**
     * Retourne une dates avec la date courante passée en paramètre + 1 an
     * @param currentDate 
     * @return Date
     */
    public static Date getNextYearFromDate(Date currentDate) {
    	Calendar now = Calendar.getInstance();
    	now.setTime(currentDate);
    	// Rolling YEAR keeps month and day; February 29 becomes February 28.
    	now.roll(Calendar.YEAR, true);
    	return now.getTime();
    }
}

/*
 * Static helpers that turn a Date or Calendar into short day/month/year texts, using Calendar
 * fields and padTwoDigits for zero padding.
 */
package org.braviNix.j2me.util;

import java.util.Calendar;
import java.util.Date;

/*
   class DateFormatter
   It contains utility methods for formatting dates.
*/
public final class DateFormatter {
	public static final String formatDate( Date date ){ 
		Calendar cal = Calendar.getInstance();
		cal.setTime( date );
		
		String year = String.valueOf( cal.get( Calendar.YEAR ) );
		// Calendar months start at 0, hence the +1. Day and month stay unpadded here, so day 5 of
		// month index 2 gives "5/3/" followed by the year.
		String month = String.valueOf( cal.get( Calendar.MONTH ) + 1 );
		String day = String.valueOf( cal.get( Calendar.DAY_OF_MONTH ) );

		return day + "/" + month + "/" + year;
	}
	
	public static final String formatDate( Calendar cal ){ 
		String returnDateString = "";
		
		if ( cal != null ) {
			String year = String.valueOf( cal.get( Calendar.YEAR ) );
			String month = String.valueOf( cal.get( Calendar.MONTH ) + 1 );

			// Gives month and year only. A four-digit year passes padTwoDigits unchanged, and a
			// null calendar yields an empty string.
			returnDateString = padTwoDigits( month ) + "/" + padTwoDigits( year );
		}
		
		return returnDateString;
	}
	
	public static final String formatDayOfMonth( Date date ){
		Calendar cal = Calendar.getInstance();
		cal.setTime( date );
		
		String day = String.valueOf( cal.get( Calendar.DAY_OF_MONTH ) );
		String padded = padTwoDigits( day );

		return padded;
	}
	
	public static final String padTwoDigits( String digits ) {
    		String returnString = digits;

		// Only a one-character string is padded, so "7" becomes "07", while empty or longer input
		// comes back as is.
		if ( digits.length() == 1 ) {
			returnString = "0" + digits;
		}
		
		return returnString;
	}
}

/*
 * Formats a year, month and day with the device's short date format from the given Context.
 * getDateStringWithToday replaces the result with a localized "today" string when it matches the
 * current date.
 */
package com.cyvelio.smartscopeprofessional.model.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.cyvelio.smartscopeprofessional.R;

import java.util.Calendar;

public class DateUtil {
    /**
     * An empty or null part gives an empty string. Text that is not a decimal number makes
     * Integer.parseInt throw.
     */
    public static String getDateString(Context context, String nYYYY, String nMM, String nDD) {
        if(nYYYY == null || nYYYY.length() < 1)
            return "";
        if(nMM == null || nMM.length() < 1)
            return "";
        if(nDD == null || nDD.length() < 1)
            return "";

        return getDateString(context, Integer.parseInt(nYYYY), Integer.parseInt(nMM), Integer.parseInt(nDD));
    }

    public static String getDateString(Context context, int nYYYY, int nMM, int nDD) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at zero, so a month of 3 is stored as index 2. The time of day is
        // left as the current time, but only the date is formatted.
        calendar.set(nYYYY, nMM-1, nDD);

        return DateFormat.getDateFormat(context).format(calendar.getTime());
    }

    public static String getDateStringWithToday(Context context, String nYYYY, String nMM, String nDD) {
        String result = getDateString(context, nYYYY, nMM, nDD);

        Calendar calendar = Calendar.getInstance();
        // The "+ 1 - 1" cancels out, so today is built the same way as result before both are
        // formatted.
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1 - 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        String today = DateFormat.getDateFormat(context).format(calendar.getTime());

        // Dates are compared as formatted strings, so the match follows the locale's date format,
        // not the raw numbers.
        if(result.equals(today)) {
            result = context.getString(R.string.str_today);
        }
        return result;
    }
}

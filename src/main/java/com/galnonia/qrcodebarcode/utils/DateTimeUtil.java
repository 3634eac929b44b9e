/*
 * Converts between local calendar fields and epoch milliseconds, and formats an epoch for display,
 * using the device's default time zone and locale.
 */
package com.galnonia.qrcodebarcode.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

public class DateTimeUtil {

    private DateTimeUtil() {
    }

    /**
     * Epoch milliseconds of the given local date and time. The month runs from 1 (January) to 12.
     */
    public static long getEpochFromValues(int year, int month, int day, int hours, int minutes, int seconds) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first sets the milliseconds to zero, which set() would otherwise leave at the
        // current time, so the same inputs always give the same result.
        calendar.clear();
        calendar.set(year, month - 1, day, hours, minutes, seconds);
        return calendar.getTimeInMillis();
    }

    /**
     * The weekday, date, year and time, in the device's language and 12/24-hour setting.
     */
    public static String getDateStringFromEpoch(long epoch, Context context) {
        return DateUtils.formatDateTime(context, epoch, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }
}

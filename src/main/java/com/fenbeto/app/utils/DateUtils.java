/*
 * Turns a timestamp into a short, localized "time ago" phrase by comparing it with the current
 * clock and picking a bucket: just now, a minute, some minutes, an hour, some hours, yesterday or
 * some days.
 */
package com.fenbeto.app.utils;

import android.content.Context;

import com.fenbeto.app.R;

public class DateUtils {
    /**
     * Durations in milliseconds, each built from the previous one; a day is 86,400,000, which
     * still fits in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time, Context context) {
        // Values below 10^12 are taken as seconds, so 1,500 becomes 1,500,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Future or non-positive times fall back to "just now".
        if (time > now || time <= 0) {
            return context.getString(R.string.date_just_now);
        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return context.getString(R.string.date_just_now);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return context.getString(R.string.date_minute_ago);
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division truncates: a diff of 170,000 ms gives 2 minutes.
            return String.format(context.getString(R.string.date_minutes_ago), diff / MINUTE_MILLIS);
        } else if (diff < 90 * MINUTE_MILLIS) {
            return context.getString(R.string.date_hour_ago);
        } else if (diff < 24 * HOUR_MILLIS) {
            return String.format(context.getString(R.string.date_hours_ago), diff / HOUR_MILLIS);
        } else if (diff < 48 * HOUR_MILLIS) {
            return context.getString(R.string.date_yesterday);
        } else {
            // From 48 hours on the count is whole days, so 47.9 hours is still "yesterday" and 48
            // hours gives 2.
            return String.format(context.getString(R.string.date_days_ago), diff / DAY_MILLIS);
        }
    }
}

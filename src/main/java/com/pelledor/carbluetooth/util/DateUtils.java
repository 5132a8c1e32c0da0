/*
 * Converts weekday names to Calendar-style numbers, formats millisecond durations as minutes and
 * seconds with optional hours, and renders timestamps in several fixed patterns.
 * formatRelativeDate does not read the clock for "today". It compares against the cached
 * currentYear, currentMonth and currentDay fields. Only updateToday sets those fields, so
 * updateToday must run before formatRelativeDate, and again when the day changes. Until then the
 * fields stay 0. getTodayKey, in contrast, reads the clock on every call.
 */
package com.pelledor.carbluetooth.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {

    /**
     * Cached copy of today, filled by updateToday; currentMonth is zero-based like Calendar.MONTH.
     */
    public static int currentYear;
    public static int currentMonth;
    public static int currentWeek;
    public static int currentDay;

    /**
     * Matching ignores case, and the numbers follow Calendar.SUNDAY (1) through Calendar.SATURDAY
     * (7). Any other name gives -1, and a null name throws from toLowerCase.
     */
    public static int weekdayToNumber(String weekstr) {
        int value = -1;
        switch (weekstr.toLowerCase()) {
            case "sunday":
                value = 1;
                break;
            case "monday":
                value = 2;
                break;
            case "tuesday":
                value = 3;
                break;
            case "wednesday":
                value = 4;
                break;
            case "thursday":
                value = 5;
                break;
            case "friday":
                value = 6;
                break;
            case "saturday":
                value = 7;
                break;
        }
        return value;
    }

    public static String formatProgress(int currentTime, int totalTime) {
        // A total of 24 hours or more is shown as zero.
        if (totalTime >= 24 * 60 * 60 * 1000) {
            totalTime = 0;
        }
        // Both sides share one format, chosen from the total. For example, 65000 of 3700000 gives
        // "00:01:05 / 01:01:40".
        boolean withHours = totalTime >= 60 * 60 * 1000;
        return formatTime(currentTime, withHours) + " / " + formatTime(totalTime, withHours);
    }

    public static String formatTime(int time, boolean withHours) {
        if (time < 0) {
            time = 0;
        }
        // Each unit is peeled off by integer division. For example, 3725000 gives 1 h, 2 min and 5
        // s: "01:02:05", or "02:05" without hours, where the hour is dropped rather than folded
        // into minutes.
        int hours = time / (3600 * 1000);
        int minutes = (time - hours * 3600 * 1000) / (60 * 1000);
        int seconds = (time - hours * 3600 * 1000 - minutes * 60 * 1000) / 1000;
        String result = String.format("%02d:%02d", minutes, seconds);
        if (withHours) {
            return String.format("%02d:", hours) + result;
        } else {
            return result;
        }
    }

    public static String formatRelativeDate(long timestamp) {
        SimpleDateFormat fmt;
        GregorianCalendar dateCal = new GregorianCalendar();
        dateCal.setTimeInMillis(timestamp);
        // Only a timestamp from an earlier year gets the full year pattern. Any other year falls
        // through to the month and day checks.
        if (dateCal.get(Calendar.YEAR) < currentYear) {
            fmt = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);
        } else {
            // The day difference is taken within the same month. If today is day 15, day 14 gets
            // the yesterday prefix, while day 15 or 16 (difference 0 or -1) gets the time only.
            if (dateCal.get(Calendar.MONTH) == currentMonth && currentDay - dateCal.get(Calendar.DAY_OF_MONTH) <= 1) {
                if (currentDay - dateCal.get(Calendar.DAY_OF_MONTH) == 1) {
                    fmt = new SimpleDateFormat("昨天 HH:mm", Locale.CHINA);
                } else {
                    fmt = new SimpleDateFormat("HH:mm", Locale.CHINA);
                }
            } else {
                fmt = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA);
            }

        }
        return fmt.format(new Date(timestamp));
    }

    public static String formatMonth(long timestamp) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        return fmt.format(new Date(timestamp));
    }

    public static String formatFullDate(Date date) {
        // No locale is passed, so the device default locale applies.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return fmt.format(date);
    }

    public static void updateToday() {
        GregorianCalendar today = new GregorianCalendar();
        currentYear = today.get(Calendar.YEAR);
        currentMonth = today.get(Calendar.MONTH);
        currentWeek = today.get(Calendar.WEEK_OF_MONTH);
        currentDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public static String getTodayKey() {
        // Gives an eight-digit year-month-day key from the current clock, not from the cached
        // fields.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        return fmt.format(new Date());
    }
}

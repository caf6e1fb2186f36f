/*
 * Formats one moment into the separate strings the clock widgets draw, using patterns kept in a
 * process-wide instance. Callers set any patterns, call update, then read the getters. Before the
 * first update every getter returns null, and getMonthAndDay returns "null null".
 */
package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the texts of the current time that the widgets draw. The patterns are set first, then
 * update formats the current time with them.
 */
public class DateTextHelper {
    /**
     * Created lazily by getInstance, so a pattern set by one caller is used by every caller's next
     * update.
     */
    private static DateTextHelper instance;

    /**
     * The defaults give 24-hour time and zero-padded numbers; the setters replace them, and update
     * uses the new patterns from its next call.
     */
    private String hourPattern = "HH";
    private String minutePattern = "mm";
    private String monthPattern = "MM";
    private String dayPattern = "dd";
    private String yearPattern = "yyyy";
    private String weekPattern = "EEE";
    /**
     * Only the weekday has a locale of its own; the other fields use the device's default locale
     * as it is at each update.
     */
    private Locale weekLocale = Locale.ENGLISH;

    private String hour;
    private String minute;
    private String amPm;
    private String month;
    private String day;
    private String year;
    private String week;

    public static synchronized DateTextHelper getInstance() {
        if (instance == null) {
            instance = new DateTextHelper();
        }
        return instance;
    }

    public void setTimePattern(String hour, String minute) {
        hourPattern = hour;
        minutePattern = minute;
    }

    public void setDatePattern(String month, String day, String year) {
        monthPattern = month;
        dayPattern = day;
        yearPattern = year;
    }

    public void setWeekPattern(String pattern, Locale locale) {
        weekPattern = pattern;
        weekLocale = locale;
    }

    public void update(Context context) {
        // One Date serves all fields, so the hour and minute can't straddle a minute change.
        Date now = new Date();
        hour = format(hourPattern, Locale.getDefault(), now);
        minute = format(minutePattern, Locale.getDefault(), now);
        // The AM/PM marker always uses English and ignores the patterns, e.g. "PM" at 14:05; it is
        // filled even under a 24-hour hour pattern, so the caller decides whether to draw it.
        amPm = format("a", Locale.ENGLISH, now);
        month = format(monthPattern, Locale.getDefault(), now);
        day = format(dayPattern, Locale.getDefault(), now);
        year = format(yearPattern, Locale.getDefault(), now);
        week = format(weekPattern, weekLocale, now);
    }

    private static String format(String pattern, Locale locale, Date date) {
        // A new formatter per call, since a SimpleDateFormat instance keeps mutable state while
        // formatting.
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public String getAmPm() {
        return amPm;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getWeek() {
        return week;
    }

    /**
     * The day has no getter of its own; with the default patterns it appears only here, e.g. "03
     * 07".
     */
    public String getMonthAndDay() {
        return month + " " + day;
    }
}

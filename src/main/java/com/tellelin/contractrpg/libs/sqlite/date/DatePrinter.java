package com.tellelin.contractrpg.libs.sqlite.date;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates by the pattern, time zone and locale its getters report. Each value can be given
 * as epoch milliseconds, a Date or a Calendar, and the result comes either as a new String or
 * appended to a caller-supplied StringBuffer.
 */
public interface DatePrinter
{

    /**
     * Formats a milliseconds {@link Long} object to a {@link String}.
     *
     * @param millis the date to format expressed in milliseconds
     * @return the formatted string
     */
    String format(long millis);

    /**
     * Formats a {@link Date} object to a {@link String}.
     *
     * @param date the date to format
     * @return the formatted string
     */
    String format(Date date);

    /**
     * Formats a {@link Calendar} object to a {@link String}.
     *
     * @param calendar the calendar to format
     * @return the formatted string
     */
    String format(Calendar calendar);

    /**
     * Formats a milliseconds {@link Long} object to a {@link StringBuffer}.
     *
     * @param millis the date to format expressed in milliseconds
     * @param buf    the {@link StringBuffer} to which the string buffer should be appended
     * @return the formatted string
     */
    StringBuffer format(long millis, StringBuffer buf);

    /**
     * Formats a {@link Date} object to a {@link StringBuffer}.
     *
     * @param date the date to format
     * @param buf  the {@link StringBuffer} to which the string buffer should be appended
     * @return the formatted string
     */
    StringBuffer format(Date date, StringBuffer buf);

    /**
     * Formats a {@link Calendar} object to a {@link StringBuffer}.
     *
     * @param calendar the calendar to format
     * @param buf      the {@link StringBuffer} to which the string buffer should be appended
     * @return the formatted string
     */
    StringBuffer format(Calendar calendar, StringBuffer buf);

    /**
     * Gets the pattern used by this printer.
     *
     * @return the pattern
     */
    String getPattern();

    /**
     * Gets the time zone used by this printer.
     *
     * @return the time zone
     */
    TimeZone getTimeZone();

    /**
     * Gets the locale used by this printer.
     *
     * @return the locale
     */
    Locale getLocale();

    /**
     * Formats an Object to produce a string.
     *
     * @param obj        The object to format
     * @param toAppendTo Where the text is to be appended
     * @param pos        On input: an alignment field, if desired. On output: the offsets of the alignment field.
     * @return the formatted string
     */
    StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos);
}

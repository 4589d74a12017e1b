package com.tellelin.contractrpg.libs.sqlite.date;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Counterpart of DatePrinter: turns text back into a Date using the pattern, time zone and locale
 * its getters report.
 */
public interface DateParser
{

    Date parse(String source) throws ParseException;

    Date parse(String source, ParsePosition pos);

    String getPattern();

    TimeZone getTimeZone();

    Locale getLocale();

    Object parseObject(String source) throws ParseException;

    Object parseObject(String source, ParsePosition pos);
}

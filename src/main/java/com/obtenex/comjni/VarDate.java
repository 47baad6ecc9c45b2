package com.obtenex.comjni;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>A "wrapper" for the VARIANT Visual Basic/C++ type DATE.  It is assumed
 * that the underlying representation is the DATE data type.</p>
 * 
 * <p>The underlying representation is a DOUBLE.  The DATE data type
 * is represented by a double-precision number in which the value to the left 
 * of the decimal point represents the date and the value to the right of the 
 * decimal point represents the time.</p>
 *
 */
public class VarDate implements Cloneable, Serializable {
    private static final long serialVersionUID = 20081026L;

    /**
     * Days since 30 Dec 1899 plus the fraction of the day, in local wall-clock time with no zone.
     * For example, 1 Jan 1900 12:00 is 2.5.
     */
    private double mValue;
    
    /**
     * Create a new VarDate from a double.
     * @param value The variant date value
     */
    public VarDate(double value) {
        mValue = value; 
    }

    /**
     * Create a variant date set to the current date and time.
     *
     */
    public VarDate() {
        set(new GregorianCalendar());
    }

    /**
     * Create a variant date from the given fields.
     * @param year The year
     * @param month The month value between 1 and 12
     * @param day The day of month
     * @param hour The hour of day (24 hour clock)
     * @param minute The minutes
     * @param second The seconds
     */
    public VarDate(int year, int month, int day, 
                int hour, int minute, int second) {
        set(year, month, day, hour, minute, second, 0);
    }
    
    /**
     * Create a variant date from the given fields.
     * @param year The year
     * @param month The month value between 1 and 12
     * @param day The day of month
     * @param hour The hour of day (24 hour clock)
     * @param minute The minutes
     * @param second The seconds
     * @param millis The milliseconds
     */
    public VarDate(int year, int month, int day, 
                int hour, int minute, int second, int millis) {
        set(year, month, day, hour, minute, second, millis);
    }

    /**
     * Create a variant date from the given fields.  Seconds and
     * milliseconds default to zero.
     * @param year The year
     * @param month The month value between 1 and 12
     * @param day The day of month
     * @param hour The hour of day (24 hour clock)
     * @param minute The minutes
     */
    public VarDate(int year, int month, int day, int hour, int minute) {
        set(year, month, day, hour, minute, 0, 0);
    }

    /**
     * Create a variant date from the given fields.  Hours, minutes, 
     * seconds and milliseconds default to zero.
     * @param year The year
     * @param month The month value between 1 and 12
     * @param day The day of month
     */
    public VarDate(int year, int month, int day) {
        set(year, month, day, 0, 0, 0, 0);
    }
    
    /**
     * Create a variant date from a calendar.
     * @param cal A calendar instance
     */
    public VarDate(GregorianCalendar cal) {
        set(cal);
    }
    
    /**
     * Create a variant date from a Date.
     * @param date A date object
     */
    public VarDate(Date date) {
        setDate(date);
    }
    
    /**
     * Copies the date and time fields from <code>cal</code> to this date.
     * @param cal The Calendar object to copy
     */
    public void set(Calendar cal) {
        set(cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE),
            cal.get(Calendar.SECOND),
            cal.get(Calendar.MILLISECOND));
    }
    
    /**
     * Gets the text representation of the wrapped date in the medium format 
     * for the current locale.
     * @return the text representation of the GregorianCalendar date.
     */
    @Override
    public String toString() {
        DateFormat fmt = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.MEDIUM);
        // Formatted in the default locale and time zone.
        return fmt.format(get().getTime());
    }
    
    /**
     * Gets the date as a variant date value
     * @return The value
     */
    public double getValue() {
        return mValue;
    }
    
    /**
     * Sets the date as a variant date value
     * @param value The value
     */
    public void setValue(double value) {
        mValue = value;
    }
    
    /**
     * Gets the underlying date as a built-in Java Date object.
     * @return The underlying date as a Date object
     * @see Date
     */
    public Date getDate() {
        return get().getTime();
    }

    /**
     * Fills an existing calendar with the date.
     * @param cal A Calendar instance
     * @return The time of <code>cal</code> as a Date
     */
    public Date getDate(Calendar cal) {
        // The fields are written in cal's own time zone, which determines the instant returned.
        initCalendar(cal);
        return cal.getTime();
    }
    
    /**
     * Sets the date from the a java Date instance.
     * @param date The Date object
     */
    public void setDate(Date date) {
        // Fields are read in the default time zone, so the same Date gives different values under
        // different zones.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        set(cal);
    }

    /**
     * Sets this variant date from the given fields.
     * @param year The year
     * @param month The month value between 1 and 12
     * @param day The day of month
     * @param hour The hour of day (24 hour clock)
     * @param minute The minutes
     * @param second The seconds
     * @param tick The milliseconds
     */
    public void set(int year, int month, int day, 
                int hour, int minute, int second, int tick) {
       // shift so that the year starts in March
       if (month > 2) { 
          // March becomes 0 and February 11, which puts the leap day at the end of the shifted
          // year.
          month -= 3;
       } else {  
          month += 9;
          // January and February count as months 10 and 11 of the previous year.
          year--;
       }
       // For 1 Jan 1900 the shifted values are year 1899, month 10 and v 18. That gives 657436 +
       // 36159 + 306 + 1 = 693902, and 693902 minus 693900 is 2. 30 Dec 1899 gives 0.
       int v = year / 100;
       // The shifts by 2 divide by 4 rounding down. The day is added linearly, so day 32 of
       // January lands on 1 February.
       int julianDate = ((146097 * v) >> 2)  // century leap days
             + ((1461 * (year - 100 * v)) >> 2) // year leap days
             + ((153 * month + 2) / 5) + day - 693900;
       // Computed in int before widening; in-range fields stay below 86400000. Hours past 23 push
       // the fraction above 1, which adds whole days.
       double dayMilliseconds = (hour * 60 * 60 *
                1000 + minute * 60 * 1000 + 
                second * 1000 + tick);
       double dayFraction = dayMilliseconds / 86400000.0;
       mValue =  julianDate + dayFraction;
    }

    /**
     * Gets a new GregorianCalendar instance set to the
     * underlying date.
     * @return The new instance
     */
    public GregorianCalendar get() {
        GregorianCalendar cal = new GregorianCalendar();
        initCalendar(cal);
        return cal;
    }
    
    /**
     * Sets values from the underlying variant date into a Calendar object.
     * @param cal A Calendar object to set
     */
    public void initCalendar(Calendar cal) {
        // The cast truncates toward zero, splitting the whole days from the fraction of the day.
        int julianDate = (int) mValue;
        double dayMilliseconds = (mValue - julianDate) * 86400000.0;
        // Rounding to a whole millisecond absorbs floating-point error, so 0.5 becomes exactly
        // 43200000. A fraction within half a millisecond of 1 gives hour 24, which a lenient
        // calendar rolls into the next day.
        dayMilliseconds = Math.round(dayMilliseconds);
        // Undoes the offset from set. For 2.5 this is 693902, which the steps below decode to year
        // 1899, shifted month 10, day 1. The month wrap then turns it into 1 Jan 1900.
        int div = julianDate + 693900;

       // div is now a day count of the March-based calendar
       int v = ((div << 2) - 1) / 146097;
       int w = ((div << 2) - 1 - 146097 * v);
       int x = w >> 2;
       int y = ((x << 2) + 3) / 1461;
       w = (x << 2) + 3 - 1461 * y + 4;
       int z = w >> 2;          //day of year
       int m = (5 * z - 3) / 153;
       int d = (5 * z - 3 - 153 * m + 5) / 5;
       int year = (100 * v) + y;
       // Shifted months 10 and 11 are January and February of the following year.
       int month = ((m < 10) ? (m + 3) : (m - 9));
       if (m >= 10) { 
          year++;
       }
       int hours = (int) dayMilliseconds / (60 * 60 * 1000);
       dayMilliseconds -= hours * 60 * 60 * 1000;
       int minutes = (int) dayMilliseconds / (60 * 1000);
       dayMilliseconds -= minutes * 60 * 1000;
       int seconds = (int) dayMilliseconds / 1000;
       dayMilliseconds -= seconds * 1000;
       int milliseconds = (int) dayMilliseconds;

       // Calendar months are zero-based.
       cal.set(year, month - 1, d, hours, minutes, seconds);
       // The six-field set leaves milliseconds untouched. Without this line, a reused or new
       // calendar would keep its old value.
       cal.set(Calendar.MILLISECOND, milliseconds);
    }
}

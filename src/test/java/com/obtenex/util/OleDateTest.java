/*
 * Checks the conversion of calendar dates to a double that counts days from 1899-12-30, with the
 * time of day as a fraction, through VarDate and the Variant static helpers. It also checks the
 * way back to a calendar through initCalendar and getDate.
 */
package com.obtenex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.comjni.VarDate;
import com.obtenex.comjni.Variant;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.jupiter.api.Test;

class OleDateTest
{
	@Test
	void daysSince18991230WithTimeAsFraction()
	{
		assertEquals(36526.0, new VarDate(2000, 1, 1).getValue());
		assertEquals(0.0, new VarDate(1899, 12, 30).getValue());
		// 18:00 is three quarters of a day, so the value is 36526 + 0.75.
		assertEquals(36526.75, new VarDate(2000, 1, 1, 18, 0).getValue());
		assertEquals(36526.0, Variant.getDateTimeDouble(2000, 1, 1, 0, 0, 0, 0));
		assertEquals(0.0, Variant.getDateTimeDouble(1899, 12, 30, 0, 0, 0, 0));
		assertEquals(36526.5, Variant.getDateTimeDouble(new GregorianCalendar(2000, Calendar.JANUARY, 1, 12, 0, 0)));
		// A null calendar gives 0.0, the same value as the start day itself.
		assertEquals(0.0, Variant.getDateTimeDouble(null));
	}

	@Test
	void monthsAroundTheLeapDay()
	{
		// 2000 is a leap year, 1900 is none; January and February count to the year before
		assertEquals(36586.0, Variant.getDateTimeDouble(2000, 3, 1, 0, 0, 0, 0));
		assertEquals(36585.0, new VarDate(2000, 2, 29).getValue());
		// 1900 has no February 29: from 1899-12-30, February 28 is 2 + 31 + 27 = 60 days on, and
		// March 1 follows at 61.
		assertEquals(61.0, new VarDate(1900, 3, 1).getValue());
		assertEquals(60.0, Variant.getDateTimeDouble(1900, 2, 28, 0, 0, 0, 0));
	}

	@Test
	void backToTheCalendar()
	{
		GregorianCalendar cal = new GregorianCalendar();
		// 0.25 of a day maps back to 06:00.
		Variant.initCalendar(cal, 36526.25);
		assertEquals(new GregorianCalendar(2000, Calendar.JANUARY, 1, 6, 0, 0).getTime(), cal.getTime());
		Variant.initCalendar(cal, 36585.5);
		assertEquals(new GregorianCalendar(2000, Calendar.FEBRUARY, 29, 12, 0, 0).getTime(), cal.getTime());
		// getDate keeps the seconds as well.
		assertEquals(new GregorianCalendar(1900, Calendar.MARCH, 1, 23, 59, 59).getTime(),
			new VarDate(1900, 3, 1, 23, 59, 59).getDate());
		// 0.0 maps back to midnight on the start day.
		assertEquals(new GregorianCalendar(1899, Calendar.DECEMBER, 30).getTime(), new VarDate(0.0).getDate());
	}
}

/*
 * Checks Interval parsing of number-unit text, printing back as plural-aware text or milliseconds,
 * and arithmetic with integer and double factors, including division by zero. It also checks
 * splitting into fields with 365-day years and 30-day months.
 */
package ims.script.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import ims.script.ScriptRunException;

import org.junit.Test;

public class IntervalTest {

	@Test
	public void parsesAndPrintsBack() throws Exception {
		Interval i = new Interval("1 hour 30 minutes");
		// 1 hour 30 minutes is 3600000 + 1800000 ms.
		assertEquals(5400000L, i.getTime());
		assertEquals("1 hour 30 minutes", i.toString());
		assertEquals("new Interval(\"1 hour 30 minutes\")", i.toJS());
		// A negative length, and 1500 ms, which is not a whole number of seconds, are written as
		// milliseconds rather than text.
		assertEquals("new Interval(-5400000)", new Interval(-5400000).toJS());
		assertEquals("new Interval(1500)", new Interval(3000).div(2).toJS());
	}

	@Test
	public void parseRejectsStrayTextAndStartsFromZero() throws Exception {
		// The message quotes the stray text: the text before the first pair, between two pairs, or
		// after the last.
		assertEquals("Invalid interval about ",
			assertThrows(ScriptRunException.class, () -> new Interval("about 1 hour")).getMessage());
		assertEquals("Invalid interval  and ",
			assertThrows(ScriptRunException.class, () -> new Interval("1 hour and 30 minutes")).getMessage());
		assertEquals("Invalid interval  later",
			assertThrows(ScriptRunException.class, () -> new Interval("1 hour later")).getMessage());
		// Blank text gives zero.
		assertEquals(0L, new Interval("   ").getTime());
		Interval i = new Interval("2 days");
		// parse replaces the earlier two days instead of adding to them, leaving 365 days plus 30
		// days in milliseconds.
		i.parse("1 year 1 month");
		assertEquals(31536000000L + 2592000000L, i.getTime());
	}

	@Test
	public void toStringSingularPluralAndRecursive() {
		Interval i = new Interval();
		// toString(long) takes seconds. A unit is singular only for 1, and zero fields are skipped
		// unless the whole value is zero.
		assertEquals("0 seconds", i.toString(0));
		assertEquals("1 second", i.toString(1));
		assertEquals("1 minute 5 seconds", i.toString(65));
		assertEquals("2 hours", i.toString(7200));
		assertEquals("1 hour 2 minutes 5 seconds", i.toString(3725));
		assertEquals("1 day 1 hour", i.toString(90000));
		// 12 months stay months, because 12 times 30 is 360 days, less than a 365-day year.
		assertEquals("12 months 2 days", i.toString(12 * 2592000 + 2 * 86400));
		assertEquals("2 years 1 month", i.toString(2 * 31536000 + 2592000));
		assertEquals("1 hour", new Interval(-3600000).toString());
	}

	@Test
	public void arithmeticAndDivisionByZero() throws Exception {
		Interval i = new Interval("1 hour 30 minutes");
		assertEquals("3 hours", i.add(i).toString());
		assertEquals("22 minutes 30 seconds", i.div(4).toString());
		// div also takes a double: 5400000 / 2.5 = 2160000.
		assertEquals(2160000L, i.div(2.5).getTime());
		assertEquals("4 hours 30 minutes", i.mpt(3).toString());
		// A divisor of 0 raises ScriptRunException for both the integer and the double overload.
		assertEquals("division by 0", assertThrows(ScriptRunException.class, () -> i.div(0)).getMessage());
		assertEquals("division by 0", assertThrows(ScriptRunException.class, () -> i.div(0.0)).getMessage());
	}

	@Test
	public void fieldsUse365DayYearsAnd30DayMonths() throws Exception {
		// 400 days 2 hours 3 minutes 4 seconds: a year leaves 35 days, a 30-day month leaves 5
		Interval i = new Interval("400 days 2 hours 3 minutes 4 seconds");
		assertEquals(1, i.getYears());
		assertEquals(1, i.getMonths());
		// Weeks are the 35 days left after the year divided by 7, counted without removing the
		// month; getDays takes the 5 days left after the month.
		assertEquals(5, i.getWeeks());
		assertEquals(5, i.getDays());
		assertEquals(2, i.getHours());
		assertEquals(3, i.getMinutes());
		assertEquals(4, i.getSeconds());
	}
}

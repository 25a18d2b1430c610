/*
 * Pins down how Date, Time and Timestamp behave. The tests cover parsing their text, printing it
 * back as text and as a script constructor, and arithmetic with numbers and Interval values. They
 * also cover differences given as Interval text, conversions between the types, parser error
 * messages, and parsing on several threads at once. Expected epoch values are computed with
 * GregorianCalendar in the default zone, so the checks follow the zone the build sets.
 */
package ims.script.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import ims.script.ScriptRunException;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * Date, Time and Timestamp; the build pins the time zone to Europe/Warsaw.
 */
public class DateTimeTest {

	@Test
	public void dateParsesPrintsAddsAndDiffs() throws Exception {
		Date d = new Date("2024-02-28");
		// GregorianCalendar months start at zero, so 1 is February; the Date holds local midnight
		// of that day.
		assertEquals(new GregorianCalendar(2024, 1, 28).getTimeInMillis(), d.getTime());
		assertEquals("2024-02-28", d.toString());
		assertEquals("new DateEx(\"2024-02-28\")", d.toJS());
		// 24 is hours. 2024 is a leap year, so one day after February 28 is the 29th.
		assertEquals("2024-02-29", d.add(24).toString());
		assertEquals("2024-02-28 01:30:00", d.add(new Interval("1 hour 30 minutes")).toString());
		// March 1 minus February 28 in 2024 spans the leap day, giving 2 days.
		assertEquals("2 days", new Date("2024-03-01").diff(d).toString());
		assertEquals(2024, d.getYears());
		// getMonths starts at one, unlike the calendar field.
		assertEquals(2, d.getMonths());
		assertEquals(28, d.getDays());
	}

	@Test
	public void timeParsesPrintsAddsAndDiffs() throws Exception {
		Time t = new Time("23:30:00");
		assertEquals("23:30:00", t.toString());
		assertEquals("new Time(\"23:30:00\")", t.toJS());
		// 23:30 plus 45 minutes wraps past midnight to 00:15; no day is carried.
		assertEquals("00:15:00", t.add(new Interval("45 minutes")).toString());
		// For Time the number is minutes: 90 minutes after 23:30 is 01:00.
		assertEquals("01:00:00", t.add(90).toString());
		assertEquals("30 minutes", t.diff(new Time("23:00:00")).toString());
		assertEquals(23, t.getHours());
		assertEquals(30, t.getMinutes());
		assertEquals(0, t.getSeconds());
	}

	@Test
	public void timestampParsesPrintsAddsAndDiffs() throws Exception {
		Timestamp ts = new Timestamp("2024-02-28 23:30:15");
		assertEquals("2024-02-28 23:30:15", ts.toString());
		assertEquals("new Timestamp(\"2024-02-28 23:30:15\")", ts.toJS());
		assertEquals("2024-02-29 01:00:15", ts.add(new Interval("1 hour 30 minutes")).toString());
		// A month is a fixed 30 days here, not a calendar month: 30 days before February 28 is
		// January 29.
		assertEquals("2024-01-29 23:30:15", ts.rem(new Interval("1 month")).toString());
		// From 23:30:15 on the 28th, one day reaches 23:30:15 on the 29th. A further 30 minutes 30
		// seconds reaches 00:00:45 on March 1.
		assertEquals("1 day 30 minutes 30 seconds", new Timestamp("2024-03-01 00:00:45").diff(ts).toString());
		assertEquals(2024, ts.getYears());
		assertEquals(2, ts.getMonths());
		assertEquals(28, ts.getDays());
		assertEquals(23, ts.getHours());
		assertEquals(30, ts.getMinutes());
		assertEquals(15, ts.getSeconds());
	}

	@Test
	public void conversions() throws Exception {
		Timestamp ts = new Timestamp("2024-07-15 13:45:30");
		// local midnight of the same day, also in summer time
		assertEquals(new Date("2024-07-15").getTime(), ts.toDate().getTime());
		assertEquals("13:45:30", ts.toTime().toString());
		assertEquals("2024-07-15 00:00:00", new Date("2024-07-15").toTimestamp().toString());
		// A Time alone lies on the epoch day, so its timestamp and date are on 1970-01-01.
		assertEquals("1970-01-01 13:45:30", new Time("13:45:30").toTimestamp().toString());
		assertEquals("1970-01-01", new Time("13:45:30").toDate().toString());
		// An Interval becomes a time of day by its length: 5400000 ms is 01:30:00.
		assertEquals("01:30:00", new Interval("1 hour 30 minutes").toTime().toString());
	}

	@Test
	public void malformedValuesThrowTheParsersMessage() {
		// All three types report the date parser's message, so Time errors also say "date".
		assertEquals("Unparseable date: \"2024/02/28\"",
			assertThrows(ScriptRunException.class, () -> new Date("2024/02/28")).getMessage());
		assertEquals("Unparseable date: \"noon\"",
			assertThrows(ScriptRunException.class, () -> new Time("noon")).getMessage());
		// Timestamp needs the time part; a bare date is rejected.
		assertEquals("Unparseable date: \"2024-02-28\"",
			assertThrows(ScriptRunException.class, () -> new Timestamp("2024-02-28")).getMessage());
	}

	@Test
	public void parsesAndPrintsOnManyThreadsAtOnce() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<?>> runs = new ArrayList<>();
		for (int n = 1; n <= 8; n++) {
			final int k = n;
			runs.add(pool.submit(() -> {
				// Each thread has its own values, for k=3 2024-03-03 and 13:03:03, so state shared
				// between parsers would show up as a mismatch.
				String d = "2024-03-0" + k, t = "1" + k + ":0" + k + ":0" + k;
				for (int i = 0; i < 2000; i++) {
					assertEquals(d, new Date(d).toString());
					assertEquals(t, new Time(t).toString());
					assertEquals(d + " " + t, new Timestamp(d + " " + t).toString());
					// k hours k minutes in milliseconds; for k=3 that is 10800000 + 180000.
					assertEquals(k * 3600000L + k * 60000L, new Interval(k + " hours " + k + " minutes").getTime());
				}
				return null;
			}));
		}
		try {
			for (Future<?> run : runs) {
				// get rethrows a worker's failed assertion wrapped in ExecutionException, which
				// fails the test.
				run.get();
			}
		} finally {
			// shutdownNow also stops the remaining workers once one has failed.
			pool.shutdownNow();
		}
	}
}

/*
 * Parses a date, a time, a timestamp and an interval from the four arguments. It prints each as
 * text and as a script constructor, then prints the results of their arithmetic, conversions and
 * field getters. All four values are parsed before anything is printed. A malformed argument
 * therefore stops the run with no output except the ScriptRunException message.
 */
import ims.script.ScriptRunException;
import ims.script.types.Date;
import ims.script.types.Interval;
import ims.script.types.Time;
import ims.script.types.Timestamp;

/**
 * Example of the script types: java TypesExample 2024-02-28 23:30:00 "2024-02-28 23:30:00" "1 hour 30 minutes"
 */
public class TypesExample {

	public static void main(String[] args) {
		try {
			// At least four arguments are needed; with fewer, an ArrayIndexOutOfBoundsException is
			// thrown, which the catch below does not handle.
			Date d = new Date(args[0]);
			Time t = new Time(args[1]);
			Timestamp ts = new Timestamp(args[2]);
			Interval i = new Interval(args[3]);
			System.out.println("date      " + d + "  " + d.toJS());
			System.out.println("time      " + t + "  " + t.toJS());
			System.out.println("timestamp " + ts + "  " + ts.toJS());
			// getTime is the interval length in milliseconds; for "1 hour 30 minutes" that is
			// 5400000.
			System.out.println("interval  " + i + "  " + i.toJS() + "  (" + i.getTime() + " ms)");
			System.out.println("date + interval        = " + d.add(i));
			// A plain number is taken as hours, as the label says: the tests expect 2024-02-28
			// plus 24 to print 2024-02-29.
			System.out.println("date + 24 hours        = " + d.add(24));
			// Both sides are brought to the same type before diff. With the sample arguments, the
			// timestamp lies 23:30 after the date's midnight.
			System.out.println("timestamp - date       = " + ts.diff(d.toTimestamp()));
			System.out.println("date - timestamp date  = " + d.diff(ts.toDate()));
			System.out.println("time + interval        = " + t.add(i));
			System.out.println("timestamp + interval   = " + ts.add(i));
			System.out.println("timestamp - interval   = " + ts.rem(i));
			System.out.println("interval + interval    = " + i.add(i));
			System.out.println("interval / 4           = " + i.div(4));
			System.out.println("interval * 3           = " + i.mpt(3));
			System.out.println("timestamp toDate       = " + ts.toDate());
			System.out.println("timestamp toTime       = " + ts.toTime());
			System.out.println("date toTimestamp       = " + d.toTimestamp());
			System.out.println("time toTimestamp       = " + t.toTimestamp());
			System.out.println("interval toTime        = " + i.toTime());
			System.out.println("date fields            = " + d.getYears() + " " + d.getMonths() + " " + d.getDays() + " week " + d.getWeeks());
			System.out.println("time fields            = " + t.getHours() + " " + t.getMinutes() + " " + t.getSeconds());
			System.out.println("timestamp fields       = " + ts.getYears() + " " + ts.getMonths() + " " + ts.getDays() + " "
				+ ts.getHours() + " " + ts.getMinutes() + " " + ts.getSeconds() + " week " + ts.getWeeks());
			System.out.println("interval fields        = " + i.getYears() + "y " + i.getMonths() + "m " + i.getWeeks() + "w "
				+ i.getDays() + "d " + i.getHours() + "h " + i.getMinutes() + "min " + i.getSeconds() + "s");
		} catch (ScriptRunException e) {
			// Every parser failure arrives here, carrying the parser's message.
			System.out.println("ScriptRunException: " + e.getMessage());
		}
	}
}

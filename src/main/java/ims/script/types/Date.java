package ims.script.types;

import ims.script.ScriptRunException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Класс дата как самостоятельный тип скриптов
 */
public class Date implements Serializable {
	
	/** сериализовать */
	private static final long serialVersionUID = -5664302643399510500L;

	/** шаблон по которому парсится время */
	// One per thread: a SimpleDateFormat keeps state while it parses or formats.
	private static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
	
	/** внутри храним время в милисекундах с 1970 года */
	private long time = System.currentTimeMillis();

	/**
	 * Конструктор
	 * 
	 * @param value
	 * @throws ScriptRunException
	 */
	public Date(String value) throws ScriptRunException {
		// A null value keeps the field's default, the current time.
		if (value != null) {
			try {
				// Parsed in the default time zone, so a date string becomes local midnight of that
				// day.
				this.time = sdf.get().parse(value).getTime();
			} catch (ParseException e) {
				// Only the parser's message is kept; the ParseException is not attached as a
				// cause.
				throw new ScriptRunException(e.getMessage());
			}
		}
	}

	/**
	 * Конструктор
	 * 
	 * @param time
	 */
	public Date(long time) {
		this.time = time;
	}

	/**
	 * Конструктор который инициализирует текущим временем системы {@link System#currentTimeMillis()}
	 */
	public Date() {
		this(System.currentTimeMillis());
	}

	/**
	 * @return
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return sdf.get().format(new java.util.Date(time));
	}

	/**
	 * @return JS-выражение, создающее такую же дату
	 */
	public String toJS() {
		return "new DateEx(\"" + sdf.get().format(new java.util.Date(time)) + "\")";
	}


	/**
	 * Операция сложения
	 * 
	 * @param interval
	 * @return
	 */
	public Timestamp add(Interval interval){
		// Adding an interval yields a Timestamp, so any hours, minutes or seconds in the interval
		// are kept.
		return new Timestamp(time+interval.getTime());
	}

	/**
	 * Операция вычитания
	 * 
	 * @param interval
	 * @return
	 */
	public Timestamp rem(Interval interval){
		return new Timestamp(time-interval.getTime());
	}

	/**
	 * Операция сложения
	 * 
	 * @param hours
	 * @return
	 */
	public Date add(int hours) {
		// Hours are widened to long before multiplying; 24 hours adds 86400000 ms.
		return new Date(getTime() + hours * 60L * 60L * 1000L);
	}

	/**
	 * Операция вычитания
	 * 
	 * @param hours
	 * @return
	 */
	public Date rem(int hours) {
		return new Date(getTime() - hours * 60L * 60L * 1000L);
	}

	/**
	 * {@link Timestamp}
	 * 
	 * @return
	 */
	public Timestamp toTimestamp() {
		return new Timestamp(getTime());
	}

	/**
	 * {@link Time}
	 * 
	 * @return
	 */
	public Time toTime() {
		// Keeps the milliseconds past a multiple of 86400000; e.g. 90000000 gives 3600000, one
		// hour.
		return new Time(getTime() % (24 * 3600 * 1000));
	}

	/**
	 * Операция вычитание
	 * 
	 * @param o
	 * @return
	 */
	public Interval diff(final Date o){
		return new Interval(getTime()-o.getTime());
	}
	
	/**
	 * Возвращает год
	 * @return
	 */
	public int getYears() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		// Fields are read in the default time zone, matching how the string was parsed.
		return gc.get(Calendar.YEAR);
	}
	
	/**
	 * Возвращает номер месяца
	 * @return
	 */
	public int getMonths() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		// Calendar.MONTH counts from 0, so January returns 1.
		return gc.get(Calendar.MONTH)+1;
	}
	
	/**
	 * Возвращает день месяца
	 * @return
	 */
	public int getDays() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		return gc.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Возвращает номер недели в году
	 * @return
	 */
	public int getWeeks() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		// Week numbering follows the default locale's first day of week and minimal days in the
		// first week.
		return gc.get(Calendar.WEEK_OF_YEAR);
	}
}

package ims.script.types;

import ims.script.ScriptRunException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Класс время как самостоятельный тип скриптов
 */
public class Time implements Serializable {
	
	/** сериализовать */
	private static final long serialVersionUID = -8561372897356647851L;

	/** шаблон по которому парсится время */
	// One per thread: a SimpleDateFormat keeps state while it parses or formats.
	private static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("HH:mm:ss"));
	
	/** внутри храним время в милисекундах с 1970 года */
	private long time = System.currentTimeMillis();

	/**
	 * Конструктор
	 * 
	 * @param value
	 * @throws ScriptRunException
	 */
	public Time(String value) throws ScriptRunException {
		// A null value keeps the field's default, the current time.
		if (value != null) {
			try {
				// Only the time of day is parsed, so the date part is the epoch day in the default
				// time zone.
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
	public Time(long time) {
		this.time = time;
	}

	/**
	 * Конструктор который инициализирует текущим временем системы {@link System#currentTimeMillis()}
	 */
	public Time() {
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
		return sdf.get().format(new java.sql.Timestamp(time));
	}

	/**
	 * @return JS-выражение, создающее такое же время
	 */
	public String toJS() {
		return "new Time(\"" + sdf.get().format(new java.sql.Timestamp(time)) + "\")";
	}

	/**
	 * Операция сложения
	 * 
	 * @param interval
	 * @return
	 */
	public Time add(Interval interval){
		// Going past midnight moves into the next day, while toString still shows only HH:mm:ss.
		return new Time(time+interval.getTime());
	}

	/**
	 * Операция вычитания
	 * 
	 * @param interval
	 * @return
	 */
	public Time rem(Interval interval){
		return new Time(time-interval.getTime());
	}

	/**
	 * Операция сложения
	 * 
	 * @param minutes
	 * @return
	 */
	public Time add(int minutes) {
		// Minutes are widened to long before multiplying; 90 minutes adds 5400000 ms.
		return new Time(getTime() + minutes * 60L * 1000L);
	}

	/**
	 * Операция вычитания
	 * 
	 * @param minutes
	 * @return
	 */
	public Time rem(int minutes) {
		return new Time(getTime() - minutes * 60L * 1000L);
	}

	/**
	 * {@link Date}
	 * 
	 * @return
	 */
	public Date toDate() {
		return new Date(getTime());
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
	 * Операция вычитание
	 * 
	 * @param o
	 * @return
	 */
	public Interval diff(final Time o){
		// Both values carry their full date, so times on different days differ by more than the
		// clock shows.
		return new Interval(getTime()-o.getTime());
	}
	
	/**
	 * Возвращает час из времени, пример "23"
	 */
	public int getHours(){
		 GregorianCalendar gc = new GregorianCalendar();
		 gc.setTime(new java.sql.Timestamp(getTime()));
		 // Read in the default time zone, matching how the string was parsed.
		 return gc.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * Возвращает минуту из времени, пример "59"
	 */
	public int getMinutes(){
		 GregorianCalendar gc = new GregorianCalendar();
		 gc.setTime(new java.sql.Timestamp(getTime()));
	 		 return gc.get(Calendar.MINUTE);
	}
	
	/**
	 * Возвращает секунду из времени, пример "59"
	 */
	public int getSeconds() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		return gc.get(Calendar.SECOND);
	}
}

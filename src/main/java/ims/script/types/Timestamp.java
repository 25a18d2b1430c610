package ims.script.types;

import ims.script.ScriptRunException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Класс дата и время как самостоятельный тип скриптов
 */
public class Timestamp implements Serializable {
	
	/** сериализовать */
	private static final long serialVersionUID = -6839948712347524814L;

	/** шаблон по которому парсится время */
	// One per thread: a SimpleDateFormat keeps state while it parses or formats.
	private static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	
	/** внутри храним время в милисекундах с 1970 года */
	private long time = System.currentTimeMillis();

	/**
	 * Конструктор
	 * 
	 * @param value
	 * @throws ScriptRunException
	 */
	public Timestamp(String value) throws ScriptRunException {
		// A null value keeps the field's default, the current time.
		if (value != null) {
			try {
				// The pattern needs both date and time; parsed in the default time zone.
				this.time = sdf.get().parse(value).getTime();
			} catch (ParseException e) {
				throw new ScriptRunException(e.getMessage());
			}
		}
	}
	
	/**
	 * Конструктор
	 * 
	 * @param time
	 */
	public Timestamp(long time) {
		this.time = time;
	}

	/**
	 * Конструктор который инициализирует текущим временем системы {@link System#currentTimeMillis()}
	 */
	public Timestamp() {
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
	 * @return JS-выражение, создающее такую же временную метку
	 */
	public String toJS() {
		return "new Timestamp(\"" + sdf.get().format(new java.sql.Timestamp(time)) + "\")";
	}

	
	/**
	 * Операция сложения
	 * 
	 * @param interval
	 * @return
	 */
	public Timestamp add(Interval interval){
		// Interval months and years have fixed lengths, so "1 month" always adds 30 days.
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
	 * {@link Date}
	 * 
	 * @return
	 */
	public Date toDate() {
		// Clears the time of day in the default time zone, giving local midnight of the same day,
		// the same form Date builds from a string.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		gc.set(GregorianCalendar.HOUR_OF_DAY, 0);	// количество часов в текущем дне
		gc.set(GregorianCalendar.MINUTE, 0);		// количество минут в текущем часе
		gc.set(GregorianCalendar.SECOND, 0);		// количество секунд в текущей минуте
		gc.set(GregorianCalendar.MILLISECOND, 0);
		return new Date(gc.getTimeInMillis());
	}

	/**
	 * {@link Time}
	 * 
	 * @return
	 */
	public Time toTime() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		// Hour, minute, second and millisecond are kept while the date fields are overwritten;
		// Time prints only HH:mm:ss.
		gc.set(GregorianCalendar.DAY_OF_YEAR, 0);	// количество дней с начала года
		gc.set(GregorianCalendar.YEAR, 0);			// четырехзначное представление года
		return new Time(gc.getTimeInMillis());
	}

	/**
	 * Операция вычитание
	 * 
	 * @param o
	 * @return
	 */
	public Interval diff(final Timestamp o){
		// Positive when this timestamp is later than o.
		return new Interval(getTime()-o.getTime());
	}
	
	/**
	 * Возвращает год
	 * @return
	 */
	public int getYears() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		return gc.get(Calendar.YEAR);// четырехзначное представление года
	}
	
	/**
	 * Возвращает номер месяца
	 * @return
	 */
	public int getMonths() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		// Calendar.MONTH counts from 0, hence the +1.
		return gc.get(Calendar.MONTH)+1;// номер месяца
	}
	
	/**
	 * Возвращает день
	 * @return
	 */
	public int getDays() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		return gc.get(Calendar.DAY_OF_MONTH);// день текущего месяца
	}
	
	/**
	 * Возвращает час
	 * @return
	 */
	public int getHours() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		return gc.get(Calendar.HOUR_OF_DAY);// количество часов в текущем дне
	}
	
	/**
	 * Возвращает минуту
	 * @return
	 */
	public int getMinutes() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		return gc.get(Calendar.MINUTE);// количество минут в текущем часе
	}
	
	/**
	 * Возвращает секунду
	 * @return
	 */
	public int getSeconds() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new java.sql.Timestamp(getTime()));
		return gc.get(Calendar.SECOND);// количество секунд в текущей минуте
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
		return gc.get(Calendar.WEEK_OF_YEAR);// номер недели в текущем году
	}
}

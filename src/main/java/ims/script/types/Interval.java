package ims.script.types;

import cms.util.StringUtils;
import cms.util.regexp.RE;

import ims.script.ScriptRunException;

import java.io.Serializable;

/**
 * Интервал времени как самостоятельный тип скриптов
 */
public class Interval implements Serializable {

	/** сериализовать */
	private static final long serialVersionUID = -5498760772005840361L;

	/** шаблон одной части интервала: число и единица измерения */
	public static final RE re = new RE("(\\d+)\\s+(seconds?|minutes?|hours?|days?|months?|years?)",
		RE.MATCH_MULTILINE);

	/** внутри храним длительность в милисекундах */
	private long time = 0;

	/**
	 * Constructor
	 *
	 * @param value in format "0 hours 0 minutes 15 seconds"
	 * @throws ScriptRunException
	 */
	public Interval(String value) throws ScriptRunException {
		// A null value leaves a zero interval.
		if(value != null) {
			parse(value);
		}
	}

	/**
	 * Constructor
	 *
	 * @param time
	 */
	public Interval(long time) {
		this.time = time;
	}

	/**
	 * Конструктор который инициализирует нулевым интервалом
	 */
	public Interval() {
		this(0);
	}

	/**
	 * Парсит строку и находит промежуток времени. Парсит строки в формате
	 * "(\\d+)\\s+(seconds?|minutes?|hours?|days?|months?|years?)"<br>
	 * В результате все значения суммируются
	 *
	 * @param value строка одного из вышеуказанных форматов
	 * @throws ScriptRunException
	 */
	public void parse(String value) throws ScriptRunException {
		// выделяем все что надо выделить и складываем в time
		int pos = 0;
		// Reset so that a repeated parse does not add to the previous total.
		time =0;
		// A matcher of its own on the shared compiled pattern: a shared one keeps the groups of
		// whichever thread matched last.
		org.apache.regexp.RE re = new org.apache.regexp.RE(Interval.re.getProgram(), Interval.re.getMatchFlags());
		// Each match must follow the previous one with only whitespace between; e.g. "1 hour 30
		// minutes" gives 3600000 + 1800000 = 5400000 ms.
		while (re.match(value,pos)) {
			// Any other text before a match is rejected.
			if (!StringUtils.isEmpty(value.substring(pos,re.getParenStart(0)).trim())) {
				throw new ScriptRunException("Invalid interval "+value.substring(pos,re.getParenStart(0)));
			}
			// Singular and plural unit names share a prefix, so startsWith covers both.
			if (re.getParen(2).startsWith("second")){
				time+=1000l*Integer.parseInt(re.getParen(1));
			} else if (re.getParen(2).startsWith("minute")){
				time+=60000l*Integer.parseInt(re.getParen(1));
			} else if (re.getParen(2).startsWith("hour")){
				time+=3600000l*Integer.parseInt(re.getParen(1));
			} else if (re.getParen(2).startsWith("day")){
				time+=86400000l*Integer.parseInt(re.getParen(1));
			}
			else if (re.getParen(2).startsWith("month")){
				// A month is fixed at 30 days (2592000000 ms) and a year at 365 days (31536000000
				// ms).
				time+=2592000000l*Integer.parseInt(re.getParen(1));
			}
			else if (re.getParen(2).startsWith("year")){
				time+=31536000000l*Integer.parseInt(re.getParen(1));
			}
			// The next search starts right after this match.
			pos=re.getParenEnd(0);
		}
		// Trailing non-blank text is rejected; an empty or blank string parses to zero.
		if (!StringUtils.isEmpty(value.substring(pos).trim())) {
			throw new ScriptRunException("Invalid interval "+value.substring(pos));
		}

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
		// Works in whole seconds, dropping milliseconds, and on the absolute value.
		return toString(Math.abs(time/1000l));
	}

	/**
	 * @return JS-выражение, создающее такой же интервал
	 */
	public String toJS() {
		// The text form holds only whole seconds and no sign, so other values go as milliseconds.
		if (time < 0 || time % 1000l != 0) {
			return "new Interval(" + time + ")";
		}
		return "new Interval(\"" + toString(Math.abs(time/1000l)) + "\")";
	}

	/**
	 * Генерация строк в формате "(\\d+)\\s+(seconds?|minutes?|hours?|days?|months?|years?)"
	 *
	 * @param sec
	 * @return
	 */
	public String toString (long sec){
		// Splits from the largest unit down and recurses on the remainder; e.g. 3725 gives "1 hour
		// 2 minutes 5 seconds", which parse reads back.
		if (sec==0){
			return "0 seconds";
		}
		else if (sec==1){
			return "1 second";
		}
		else if ((sec<60)){
			return sec+" seconds";
		}
		else if (sec==60){
			return "1 minute";
		}
		else if ((sec<3600)&(sec%60==0)){
			return sec/60+" minutes";
		}
		else if ((sec<120)&(sec%60!=0)){
			return sec/60+" minute " + toString(sec%60);
		}
		else if ((sec<3600)&(sec%60!=0)){
			return sec/60+" minutes " + toString(sec%60);
		}
		else if (sec==3600){
			return "1 hour";
		}
		else if ((sec<86400)&(sec%3600==0)){
			return sec/3600+" hours";
		}
		else if ((sec<7200)&(sec%3600!=0)){
			return sec/3600+" hour " + toString(sec%3600);
		}
		else if ((sec<86400)&(sec%3600!=0)){
			return sec/3600+" hours " + toString(sec%3600);
		}
		else if (sec==86400){
			return "1 day";
		}
		else if ((sec<2592000)&(sec%86400==0)){
			return sec/86400+" days";
		}
		else if ((sec<172800)&(sec%86400!=0)){
			return sec/86400+" day " + toString(sec%86400);
		}
		else if ((sec<2592000)&(sec%86400!=0)){
			return sec/86400+" days " + toString(sec%86400);
		}
		else if (sec==2592000){
			return "1 month";
		}
		else if ((sec<31536000)&(sec%2592000==0)){
			return sec/2592000+" months";
		}
		else if ((sec<5184000)&(sec%2592000!=0)){
			return sec/2592000+" month " + toString(sec%2592000);
		}
		else if ((sec<31536000)&(sec%2592000!=0)){
			return sec/2592000+" months " + toString(sec%2592000);
		}
		else if (sec==31536000){
			return "1 year";
		}
		else if (sec%31536000==0){
			// Years have no upper bound, so everything from 365 days up is expressed in years
			// first.
			return sec/31536000+" years";
		}
		else if ((sec<63072000)&(sec%31536000!=0)){
			return sec/31536000+" year " + toString(sec%31536000);
		}
		else if (sec%31536000!=0){
			return sec/31536000+" years " + toString(sec%31536000);
		}
		else
			return String.valueOf(sec);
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
	 * {@link Time}
	 *
	 * @return
	 */
	public Time toTime() {
		// Offsets from java.sql.Time(0,0,0), local midnight of the epoch day, so a one-hour
		// interval reads as 01:00:00.
		return new Time(new java.sql.Time(0,0,0).getTime()+getTime());
	}


	/**
	 * @param interval
	 * @return
	 */
	public Interval add(Interval interval){
		return new Interval(time+interval.getTime());
	}

	/**
	 * @param interval
	 * @return
	 */
	public Interval rem(Interval interval){
		return new Interval(time-interval.getTime());
	}

	/**
	 * @param o
	 * @return
	 */
	public Interval div(int o) throws ScriptRunException {
		if (o == 0) {
			throw new ScriptRunException("division by 0");
		}
		// Integer division truncates toward zero.
		return new Interval(time/o);
	}
	
	/**
	 * @param o
	 * @return
	 */
	public Interval div(double o) throws ScriptRunException {
		if (o == 0) {
			throw new ScriptRunException("division by 0");
		}
		// Rounded to the nearest millisecond.
		return new Interval(Math.round(time/o));
	}

	/**
	 * @param o
	 * @return
	 */
	public Interval mpt(int o) {
		// The product is computed in long because time is long.
		return new Interval(o*time);
	}


	/**
	 * @param o
	 * @return
	 */
	public Interval mpt(double o) {
		return new Interval(Math.round(o*time));
	}
	
	/**
	 * Возвращает количество лет в интервале
	 */
	 public int getYears(){
		// Counts whole 365-day years; e.g. 400 days gives 1.
		long tempTime=getTime()/1000l;
		return (int)tempTime/(60*60*24*365);
	 }

	 /**
     * Возвращает количество месяцев в интервале
     */
     public int getMonths(){
    	long tempTime=getTime()/1000l;
    	// Months are counted in what is left after whole years, at 30 days each; 400 days leaves
    	// 35 days, so 1.
    	tempTime%=60*60*24*365;
 		return (int)tempTime/(60*60*24*30);
     }

     /**
      * Возвращает количество недель в интервале
      */
      public int getWeeks(){
    	long tempTime=getTime()/1000l;
     	tempTime%=60*60*24*365;
  		// Weeks are counted in the remainder after years, ignoring months; 400 days gives 5.
  		return (int)tempTime/(60*60*24*7);
      }

      /**
       * Возвращает количество дней в интервале
       */
       public int getDays(){
    	 long tempTime=getTime()/1000l;
    	 tempTime%=60*60*24*365;
   		 // Days left after years and 30-day months; 400 days gives 5.
   		 tempTime%=60*60*24*30;
   		 return (int)tempTime/(60*60*24);
       }

       /**
        * Возвращает количество часов в интервале
        */
        public int getHours(){
        	  long tempTime=getTime()/1000l;
        	  // Hours within the last day; 26 hours gives 2.
        	  tempTime%=60*60*24;
      		  return (int)tempTime/(60*60);
        }

  	  /**
  	   * Возвращает количество минут в интервале
  	   */
  	  public int getMinutes(){
        	long tempTime=getTime()/1000l;
    	    // Minutes within the last hour.
    	    tempTime%=60*60;
   		    return (int)tempTime/(60);
  	  }

        /**
         * Возвращает количество секунд в интервале
         */
         public int getSeconds(){
          long tempTime=getTime()/1000l;
      	  // Seconds within the last minute.
      	  return (int)tempTime%60;
       }
}

package ims.script;

/**
 * Исключение которое имитирует ошибочное завершение теста
 */
public class ScriptBreakException extends Exception {

	/**
	 * status завершения экзамена
	 */
	private char status = 'I';
	
	/**
	 * Конструктор
	 * 
	 * @param msg сообщение автоматом передается в {@link Throwable#Throwable(String)}
	 * @param status устанавливаемый статус завершения
	 */
	public ScriptBreakException(String msg,char status) {
		super(msg);
		// A caller-supplied status replaces the default 'I', so the exam can end with another
		// status.
		this.status = status;
	}
	
	/**
	 * Конструктор со статусом завершения 'I'
	 * 
	 * @param msg
	 */
	public ScriptBreakException(String msg) {
		// Uses 'I', the same value the field starts with.
		this(msg,'I');
	}
	
	/**
	 * @return статус завершения экзамена
	 */
	public char getStatus() {
		return status;
	}
}

package ims.script;

/**
 * Исключение которое имитирует переход на случайный вопрос
 */
public class ScriptGoRandException extends ScriptGoException {

	/**
	 * Конструктор
	 */
	public ScriptGoRandException() {
		// Carries no item and no target id, so both getters return null.
		super(null,null);
	}
}

package ims.script;

/**
 * Exception event for running'n'script
 */
public class ScriptRunException extends Exception {

	/**
	 * Constructor
	 */
	public ScriptRunException() {
		super();
	}
	
	/**
	 * Constructor
	 * 
	 * @param message
	 */
	public ScriptRunException(String message) {
		super(message);
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param cause
	 */
	public ScriptRunException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Constructor
	 * 
	 * @param message
	 * @param cause
	 */
	public ScriptRunException(String message, Throwable cause) {
		super(message, cause);
	}
}

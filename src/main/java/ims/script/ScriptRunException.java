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
	 * @param scriptJavaCall
	 * @param message
	 */
	public ScriptRunException(ScriptJavaCall scriptJavaCall, String message) {
		// Builds a localized message from resource key WTF1 with the question's inner id and the
		// message; String.valueOf turns a null message into "null".
		super(scriptJavaCall.rq.RES.get("ims.script.ScriptRunException.WTF1", 
				String.valueOf(scriptJavaCall.question.getQuestion().innerId),
				String.valueOf(message)));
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

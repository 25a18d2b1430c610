package cms.util.regexp;

/**
 * Regular expression of the script runtime, served by Jakarta Regexp.
 */
public class RE extends org.apache.regexp.RE {

	public RE(String pattern, int matchFlags) {
		super(pattern, matchFlags);
	}
}

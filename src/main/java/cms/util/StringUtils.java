package cms.util;

/**
 * String helpers of the script runtime.
 */
public class StringUtils {

	/**
	 * @return true for null or ""
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}

package oceania.solomon.makira.web.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtillity {
	
	/**
	 * Check empty or not
	 * 
	 * @return true if empty, false if not.
	 */
	public static boolean isEmpty(String text) {
		// Text made only of whitespace counts as empty, as does null or "".
		if (text == null || text.length() == 0) {
			return true;
		}
		for (int index = text.length() - 1; index >= 0; index--) {
			if (!Character.isWhitespace(text.charAt(index))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Complete the text with a prefix char in a specific length
	 */
	public static String prefix(String text, char prefix, int length) {
		StringBuffer buffer = new StringBuffer();
		// Pads on the left up to length, so prefix("7", '0', 3) gives "007". Text that is already
		// long enough is returned unchanged and never truncated.
		for (int i = 0; i < length - text.length(); i++) {
			buffer.append(prefix);
		}
		buffer.append(text);
		return buffer.toString();
	}

	/**
	 * Complete the text with a suffix char in a specific length
	 */
	public static String suffix(String text, char suffix, int length) {
		// Pads on the right up to length. Text that is already long enough is returned unchanged.
		StringBuffer buffer = new StringBuffer(text);
		for (int i = 0; i < length - text.length(); i++) {
			buffer.append(suffix);
		}
		return buffer.toString();
	}
	
	/**
	 * Join an array of strings with a particular joint string
	 */
	public static String joint(String[] strings, String joint) {
		// A null array gives null and an empty array gives "". No separator is added before the
		// first element.
		if (strings != null) {
			if (strings.length > 0) {
				StringBuffer buffer = new StringBuffer(strings[0]);
				for (int i = 1; i < strings.length; i++) {
					buffer.append(joint);
					buffer.append(strings[i]);
				}
				return buffer.toString();
			} else {
				return "";
			}
		} else {
			return null;
		}
	}
	
	/**
	 * find the group index from a string by regex
	 */
	public static String find(String origin,String regex,int flag,int groupIndex) {
		String out = null;
		if (origin != null && regex != null) {
			// The pattern is compiled on every call, and flag takes Pattern flag bits. Only the
			// first match is used. The result is null when there is no match or an input is null.
			// A groupIndex above the group count throws IndexOutOfBoundsException.
			Matcher matcher = Pattern.compile(regex, flag).matcher(origin);
			if (matcher.find()) {
				out = matcher.group(groupIndex);
			}
		}
		return out;
	}
	
	/**
	 * find the first group from a string by regex
	 */
	public static String find(String origin,String regex,int flag) {
		return find(origin,regex,flag,1);
	}
}

package oceania.solomon.makira.web.utility;

import java.text.DecimalFormat;

public class NumberUtility {

	/**
	 * String Format for double values, use the given precision
	 */
	public static String format(double value, PercentPrecision precision) {
		return ((DecimalFormat) precision.formatter.clone()).format(value);
	}

	/**
	 * String Format for double values, use the given precision
	 */
	public static String format(double value, DecimalPrecision precision) {
		return ((DecimalFormat) precision.formatter.clone()).format(value);
	}

	/**
	 * Parse Long
	 */
	public static long parseLong(String string, long defaultValue) {
		// Null or unparsable text yields the default. Surrounding whitespace also fails to parse.
		long value = defaultValue;
		try {
			if (string != null) {
				value = Long.parseLong(string);
			}
		} catch (NumberFormatException e) {
		}
		return value;
	}

	public static int parseUnsignedInt(String string, int defaultValue) {
		return parseUnsignedInt(string, 10, defaultValue);
	}

	public static int parseUnsignedInt(String string, int radix, int defaultValue) {
		int value = defaultValue;
		try {
			if (string != null) {
				// Accepts values up to 2^32-1, returned as the same int bit pattern, so
				// "4294967295" gives -1. On failure the stack trace is printed and the default is
				// returned.
				value = Integer.parseUnsignedInt(string, radix);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Parse integer
	 */
	public static int parseInt(String string, int defaultValue) {
		return parseInt(string, 10, defaultValue);
	}

	/**
	 * Parse integer
	 */
	public static int parseInt(String string, int radix, int defaultValue) {
		int value = defaultValue;
		try {
			if (string != null) {
				value = Integer.parseInt(string, radix);
			}
		} catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * Parse byte
	 */
	public static byte parseByte(String string, byte defaultValue) {
		return parseByte(string, 10, defaultValue);
	}

	/**
	 * Parse byte
	 */
	public static byte parseByte(String string, int radix, byte defaultValue) {
		byte value = defaultValue;
		try {
			if (string != null) {
				// Text outside the byte range, such as "200", falls back to the default.
				value = Byte.parseByte(string, radix);
			}
		} catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * Parse short
	 */
	public static short parseShort(String string, short defaultValue) {
		short value = defaultValue;
		try {
			if (string != null) {
				value = Short.parseShort(string);
			}
		} catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * Parse boolean
	 */
	public static boolean parseBoolean(String string, boolean defaultValue) {
		boolean value = defaultValue;
		try {
			if (string != null) {
				// Boolean.parseBoolean never throws. Any text other than "true", in any case,
				// gives false, so the default applies only to null.
				value = Boolean.parseBoolean(string);
			}
		} catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * convert to byte array with big-endian tag.
	 */
	public static byte[] toBytes(int value) {
		// Most significant byte first, so 0x01020304 gives {1, 2, 3, 4}. The cast keeps only the
		// low 8 bits, so sign extension from >> has no effect.
		return new byte[] { (byte) ((0xff000000 & value) >> 24), (byte) ((0x00ff0000 & value) >> 16), (byte) ((0x0000ff00 & value) >> 8), (byte) ((0x000000ff & value) >> 0) };
	}

	/**
	 * Check if the double a and b are the approximate under the precision
	 */
	public static boolean isApproximate(double a, double b, int precision) {
		// Both values are scaled by 10^precision, 0.5 is added and the cast truncates toward zero.
		// With precision 2, 1.234 and 1.2349 both become 123 and compare equal.
		return (long) (a * Math.pow(10, precision) + 0.5) == (long) (b * Math.pow(10, precision) + 0.5);
	}

	public enum DecimalPrecision {
		Zero(0), One(1), Two(2), Three(3), Four(4), Five(5), Six(6), Seven(7), Eight(8), Nine(9), Ten(10), FixedOne(1, true), FixedTwo(2, true), FixedThree(
				3, true), FixedFour(4, true), FixedFive(5, true), FixedSix(6, true), FixedSeven(7, true), FixedEight(8, true), FixedNine(9, true), FixedTen(
						10, true);
		private java.text.DecimalFormat formatter = null;

		/**
		 * Constructor
		 * 
		 * @param value number of decimal places
		 * @param isFixed whether trailing zeros are kept
		 */
		private DecimalPrecision(int value, boolean isFixed) {
			// Two builds "0.##" and FixedTwo builds "0.00". Zero builds "0" with no decimal point.
			// DecimalFormat rounds with HALF_EVEN by default.
			StringBuffer buffer = new StringBuffer();
			buffer.append("0");
			if (value > 0) {
				buffer.append(".");
			}
			for (int i = 0; i < value; i++) {
				buffer.append(isFixed ? "0" : "#");
			}
			this.formatter = new java.text.DecimalFormat(buffer.toString());
		}

		/**
		 * Constructor
		 * 
		 * @param value number of decimal places
		 */
		private DecimalPrecision(int value) {
			this(value, false);
		}
	}

	public enum PercentPrecision {
		Zero(0), One(1), Two(2), Three(3);
		private java.text.DecimalFormat formatter = null;

		/**
		 * Constructor
		 * 
		 * @param value number of decimal places
		 */
		private PercentPrecision(int value) {
			// One builds "0.0%". The % sign makes DecimalFormat multiply by 100, so 0.1234 with
			// Two formats as "12.34%".
			StringBuffer buffer = new StringBuffer();
			buffer.append("0");
			if (value > 0) {
				buffer.append(".");
			}
			for (int i = 0; i < value; i++) {
				buffer.append("0");
			}
			buffer.append("%");
			this.formatter = new java.text.DecimalFormat(buffer.toString());
		}
	}
}

package oceania.solomon.makira.web.utility;

import oceania.solomon.makira.XLNUtil;

/**
 * Byte array helpers of the web library. Hex and gzip are handed on to XLNUtil.
 */
public class ByteUtility {

	/**
	 * Lower-case hex of the bytes, "" for null.
	 */
	public static String toHexString(byte[] bytes) {
		return XLNUtil.toHex(bytes);
	}

	/**
	 * A copy of the bytes, null for null.
	 */
	public static byte[] copy(byte[] bytes) {
		// The clone is a full copy, because the elements are primitive bytes.
		return bytes != null ? bytes.clone() : null;
	}

	public static byte[] gzip(byte[] bytes) throws Exception {
		return XLNUtil.compress(bytes);
	}

	public static byte[] ungzip(byte[] bytes) throws Exception {
		return XLNUtil.decompress(bytes);
	}

	/**
	 * a followed by b.
	 */
	public static byte[] join(byte[] a, byte[] b) {
		// Both arrays must be non-null. Worked example: 3 bytes and 2 bytes give 5 bytes, with b
		// starting at index 3.
		byte[] joined = new byte[a.length + b.length];
		System.arraycopy(a, 0, joined, 0, a.length);
		System.arraycopy(b, 0, joined, a.length, b.length);
		return joined;
	}
}

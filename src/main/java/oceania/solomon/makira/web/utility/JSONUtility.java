/*
 * Wraps fastjson objects and arrays with typed getters and setters, array appends, a key merge,
 * and file or stream reading and writing. Each getter returns its defaultValue when the container
 * is null, the key is null or missing, or the index is too large. Byte arrays are stored as
 * standard Base64 strings: setBytes and add(array, bytes) encode them, and both getBytes overloads
 * decode them with the matching decoder. The File overloads open a stream and pass it to the
 * stream overloads, which parse or serialize through JSON with the given charset, or
 * DefaultEncoding when none is given.
 */
package oceania.solomon.makira.web.utility;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Base64;

public class JSONUtility {

	/**
	 * Charset name used by the read and write overloads that take no charset.
	 */
	public static final String DefaultEncoding = "UTF-8";

	public static JSONArray getArray(JSONObject json, String key, JSONArray defaultValue) {
		// Only the presence of the key is tested, so a key mapped to null returns null here rather
		// than defaultValue.
		if (json != null && key != null && json.containsKey(key)) {
			return json.getJSONArray(key);
		} else {
			return defaultValue;
		}
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
		// Because only presence is checked, a key holding null gives fastjson's primitive fallback
		// of false, not defaultValue; the other primitive getters below do the same with 0.
		if (json != null && key != null && json.containsKey(key)) {
			return json.getBooleanValue(key);
		} else {
			return defaultValue;
		}
	}

	public static byte[] getBytes(JSONObject json, String key, byte[] defaultValue) {
		if (json != null && key != null && json.containsKey(key)) {
			// The value must be standard Base64 text, as setBytes writes it; the decoder throws
			// IllegalArgumentException on anything else.
			String string = json.getString(key);
			return Base64.getDecoder().decode(string);
		} else {
			return defaultValue;
		}
	}

	public static double getDouble(JSONObject json, String key, double defaultValue) {
		if (json != null && key != null && json.containsKey(key)) {
			return json.getDoubleValue(key);
		} else {
			return defaultValue;
		}
	}

	public static float getFloat(JSONObject json, String key, float defaultValue) {
		if (json != null && key != null && json.containsKey(key)) {
			return json.getFloatValue(key);
		} else {
			return defaultValue;
		}
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		if (json != null && key != null && json.containsKey(key)) {
			return json.getIntValue(key);
		} else {
			return defaultValue;
		}
	}

	public static JSONObject getJSON(JSONObject json, String key, JSONObject defaultValue) {
		if (json != null && key != null && json.containsKey(key)) {
			return json.getJSONObject(key);
		} else {
			return defaultValue;
		}
	}

	public static long getLong(JSONObject json, String key, long defaultValue) {
		if (json != null && key != null && json.containsKey(key)) {
			return json.getLongValue(key);
		} else {
			return defaultValue;
		}
	}

	public static short getShort(JSONObject json, String key, short defaultValue) {
		if (json != null && key != null && json.containsKey(key)) {
			return json.getShortValue(key);
		} else {
			return defaultValue;
		}
	}

	public static String getString(JSONObject json, String key, String defaultValue) {
		if (json != null && key != null && json.containsKey(key)) {
			return json.getString(key);
		} else {
			return defaultValue;
		}
	}

	public static int getInt(JSONArray array, int index, int defaultValue) {
		// Only the upper bound is tested, so index must be non-negative; with size 3, index 2
		// reads an element and index 3 returns defaultValue.
		if (array != null && array.size() > index) {
			return array.getIntValue(index);
		} else {
			return defaultValue;
		}
	}

	public static JSONObject getJSON(JSONArray array, int index, JSONObject defaultValue) {
		if (array != null && array.size() > index) {
			return array.getJSONObject(index);
		} else {
			return defaultValue;
		}
	}

	public static String getString(JSONArray array, int index, String defaultValue) {
		if (array != null && array.size() > index) {
			return array.getString(index);
		} else {
			return defaultValue;
		}
	}

	public static byte[] getBytes(JSONArray array, int index, byte[] defaultValue) {
		if (array != null && array.size() > index) {
			// Decodes with the same standard Base64 alphabet that add(array, bytes) writes.
			String string = array.getString(index);
			return Base64.getDecoder().decode(string);
		} else {
			return defaultValue;
		}
	}

	/**
	 * Copy every entry of set into json, replacing existing keys
	 */
	public static void merge(JSONObject json, JSONObject set) {
		// Keys absent from set stay untouched in json, and set must not be null because its key
		// set is iterated directly.
		for (String key : set.keySet()) {
			Object element = set.get(key);
			json.remove(key);
			json.put(key, element);
		}
	}

	/**
	 * Read a json from a file in the default encoding
	 */
	public static JSONObject read(File file) throws IOException {
		return read(file, DefaultEncoding);
	}

	/**
	 * Read a json from a file in the given charset
	 */
	public static JSONObject read(File file, String charset) throws IOException {
		// The stream is opened before the try, so if opening fails there is nothing to close.
		FileInputStream stream = new FileInputStream(file);
		try {
			// The file length becomes the capacity, so the buffer is sized to hold the file's
			// content.
			return JSONUtility.read(stream, (int) file.length(), charset);
		} finally {
			stream.close();
		}
	}

	/**
	 * Read a json from an input stream, up to capacity bytes
	 */
	public static JSONObject read(InputStream stream, int capacity, String charset) throws IOException {
		// The backing array of exactly capacity bytes is what gets decoded at the end.
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		byte[] bytes = new byte[8 * 1024];
		int length = stream.read(bytes);
		int count = 0;
		while (length != -1) {
			// Copying at most capacity - count bytes keeps put from overflowing; with capacity
			// 10000, an 8192-byte read fills 8192, and a second read copies at most the remaining
			// 1808.
			buffer.put(bytes, 0, Math.min(length, capacity - count));
			count += length;
			// Reading stops once capacity is reached, and bytes past it are not kept.
			if (count >= capacity) {
				break;
			}
			length = stream.read(bytes);
		}
		// The whole backing array is decoded with charset and parsed as one JSON object.
		return JSON.parseObject(new String(buffer.array(), charset));
	}

	/**
	 * Write a json to a file in the default encoding
	 */
	public static void write(JSONObject json, File file, boolean pretty) throws IOException {
		write(json, file, DefaultEncoding, pretty);
	}

	/**
	 * Write a json to a file in the given charset
	 */
	public static void write(JSONObject json, File file, String charset, boolean pretty) throws IOException {
		FileOutputStream stream = new FileOutputStream(file);
		try {
			JSONUtility.write(json, stream, charset, pretty);
			// Flush comes before close, and close sits in finally so the file is released even
			// when serialization throws.
			stream.flush();
		} finally {
			stream.close();
		}
	}

	/**
	 * Write a json to an output stream in the given charset
	 */
	public static void write(JSONObject json, OutputStream stream, String charset, boolean pretty) throws IOException {
		// When pretty is true fastjson emits indented output; the whole string is built in memory
		// and encoded with charset before a single write.
		stream.write(JSON.toJSONString(json, pretty).getBytes(charset));
	}

	/**
	 * Set an array to a key
	 */
	public static void setArray(JSONObject json, String key, JSONArray array) {
		json.put(key, array);
	}

	/**
	 * Set boolean
	 */
	public static void setBoolean(JSONObject json, String key, boolean value) {
		json.put(key, value);
	}

	/**
	 * Set byte array as a Base64 string
	 */
	public static void setBytes(JSONObject json, String key, byte[] bytes) {
		// Stored as standard Base64 text so that getBytes can decode it back to the same bytes.
		json.put(key, Base64.getEncoder().encodeToString(bytes));
	}

	/**
	 * Set double
	 */
	public static void setDouble(JSONObject json, String key, double value) {
		json.put(key, value);
	}

	/**
	 * Set float
	 */
	public static void setFloat(JSONObject json, String key, float value) {
		json.put(key, value);
	}

	/**
	 * Set integer
	 */
	public static void setInt(JSONObject json, String key, int value) {
		json.put(key, value);
	}

	/**
	 * Set json
	 */
	public static void setJSON(JSONObject json, String key, JSONObject value) {
		json.put(key, value);
	}

	/**
	 * Set long
	 */
	public static void setLong(JSONObject json, String key, long value) {
		json.put(key, value);
	}

	/**
	 * Set string
	 */
	public static void setString(JSONObject json, String key, String value) {
		json.put(key, value);
	}

	/**
	 * Add json object
	 */
	public static void add(JSONArray array, JSONObject value) {
		array.add(value);
	}

	/**
	 * Add string
	 */
	public static void add(JSONArray array, String value) {
		array.add(value);
	}

	/**
	 * Add integer
	 */
	public static void add(JSONArray array, int value) {
		array.add(value);
	}

	/**
	 * Add long
	 */
	public static void add(JSONArray array, long value) {
		array.add(value);
	}

	/**
	 * Add double
	 */
	public static void add(JSONArray array, double value) {
		array.add(value);
	}

	/**
	 * Add float
	 */
	public static void add(JSONArray array, float value) {
		array.add(value);
	}

	/**
	 * Add boolean
	 */
	public static void add(JSONArray array, boolean value) {
		array.add(value);
	}

	/**
	 * Add json array
	 */
	public static void add(JSONArray array, JSONArray value) {
		array.add(value);
	}

	/**
	 * Add bytes as a Base64 string
	 */
	public static void add(JSONArray array, byte[] bytes) {
		array.add(Base64.getEncoder().encodeToString(bytes));
	}
}

/*
 * Serializes a fastjson JSONObject to bytes in a chosen charset and parses bytes back into a
 * JSONObject, wrapping failures in MessageFormatException. A null input in either direction yields
 * null.
 */
package oceania.solomon.makira.web.africa.baboon.assembler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.JSONSerializer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import oceania.solomon.makira.web.africa.baboon.message.MessageFormatException;

public class JSONCoder {
	
	public static byte[] encode(JSONObject object, JSONMessageAssembler.Encoding encoding) throws MessageFormatException {
		byte[] serial = null;
		
		try {
			if (object != null) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();				
				// A null encoding falls back to the platform default charset.
				OutputStreamWriter writer = encoding != null ? new OutputStreamWriter(output, encoding.charset())
						: new OutputStreamWriter(output);
				JSONSerializer.write(writer, object);
				// Flushing before toByteArray pushes characters still buffered in the writer into
				// the byte stream; without it the output could be truncated or empty.
				writer.flush();
				serial = output.toByteArray();
				writer.close();
			}
		} catch (Exception e) {
			throw new MessageFormatException(e);
		}
		
		return serial;
	}

	public static JSONObject decode(byte[] serial, JSONMessageAssembler.Encoding encoding) throws MessageFormatException {
		JSONObject object = null;
		String content;
		
		try {
			if (serial != null) {
				// Unlike encode, encoding must be non-null here; a null value fails on charset()
				// and is wrapped.
				content = new String(serial, encoding.charset());
				object = JSON.parseObject(content);
			}
		} catch (Exception e) {
			throw new MessageFormatException(e);
		}
		
		return object;
	}

}

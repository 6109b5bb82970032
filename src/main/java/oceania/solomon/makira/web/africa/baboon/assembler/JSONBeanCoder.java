/*
 * Maps Java beans to JSON bytes and back with fastjson, reusing JSONCoder for the byte and charset
 * step and turning every failure into a NetworkException.
 */
package oceania.solomon.makira.web.africa.baboon.assembler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import oceania.solomon.makira.web.africa.baboon.network.NetworkException;

public class JSONBeanCoder {

	/**
	 * Marker type; encode accepts only beans that implement it.
	 */
	public interface JSONBean {
	}

	public static <T> T decode(byte[] source, JSONMessageAssembler.Encoding encoding, Class<T> beanClass) throws NetworkException {
		try {
			return JSON.toJavaObject(JSONCoder.decode(source, encoding), beanClass);
		} catch (Exception e) {
			throw new NetworkException(e);
		}
	}

	public static byte[] encode(JSONBean bean, JSONMessageAssembler.Encoding encoding) throws NetworkException {
		try {
			// The bean must serialize to a JSON object; any other JSON shape fails this cast and
			// is wrapped like other errors.
			return JSONCoder.encode((JSONObject) JSON.toJSON(bean), encoding);
		} catch (Exception e) {
			throw new NetworkException(e);
		}
	}

}

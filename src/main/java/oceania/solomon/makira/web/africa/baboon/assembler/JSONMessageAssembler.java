/*
 * Plugs JSONCoder into the assembler framework so message bodies carry JSON objects encoded in one
 * charset. The charset is chosen per instance at construction, and header fields are ignored.
 */
package oceania.solomon.makira.web.africa.baboon.assembler;

import com.alibaba.fastjson.JSONObject;

import oceania.solomon.makira.web.africa.baboon.message.MessageFormatException;

public class JSONMessageAssembler extends MessageAssembler<JSONObject> {
	
	public static final Encoding DefaultEncoding = Encoding.UTF8;
	
	
	/**
	 * Each constant names a charset by the string Java uses to look it up.
	 */
	public enum Encoding {
		UTF8("UTF-8"), GBK("GBK");
		
		private String charset = null;
		Encoding(String charset) {
			this.charset = charset;
		}
		
		public String charset() {
			return this.charset;
		}
	}
	
	private Encoding encoding = DefaultEncoding;
	
	/**
	 * Passing null makes encode use the platform default charset while decode fails, since
	 * JSONCoder treats null differently in the two directions.
	 */
	public JSONMessageAssembler(Encoding encoding) {
		this.encoding = encoding;
	}
	
	public JSONMessageAssembler() {
		this(DefaultEncoding);
	}
	
	
	@Override
	protected byte[] encode(int sequence, int channel, short group, short action, JSONObject input) 
		throws MessageFormatException {
		return JSONCoder.encode(input, encoding);
	}

	@Override
	protected JSONObject decode(int sequence, int channel, short group, short action, byte[] serial)
		throws MessageFormatException {	
		return JSONCoder.decode(serial, encoding);
	}
	
}

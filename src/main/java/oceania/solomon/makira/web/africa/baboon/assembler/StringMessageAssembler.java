/*
 * Treats message bodies as text, converting with the platform default charset in both directions.
 */
package oceania.solomon.makira.web.africa.baboon.assembler;

import oceania.solomon.makira.web.africa.baboon.message.MessageFormatException;

public class StringMessageAssembler extends MessageAssembler<String> {

	@Override
	protected String decode(int sequence, int channel, short group, short action, byte[] serial)
			throws MessageFormatException {
		String object = null;

		// A null body, which Message.decode leaves for an empty body, gives a null string.
		if (serial != null) {
			object = new String(serial);
		}

		return object;
	}

	@Override
	protected byte[] encode(int sequence, int channel, short group, short action, String object)
			throws MessageFormatException {
		// Requires a non-null string; null throws NullPointerException, which is not wrapped.
		return object.getBytes();
	}

}

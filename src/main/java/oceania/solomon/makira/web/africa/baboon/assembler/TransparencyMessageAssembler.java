/*
 * Passes raw byte bodies through unchanged, for callers that build or read the body bytes
 * themselves.
 */
package oceania.solomon.makira.web.africa.baboon.assembler;

import oceania.solomon.makira.web.africa.baboon.message.MessageFormatException;

public class TransparencyMessageAssembler extends MessageAssembler<byte[]> {

	@Override
	protected byte[] decode(int sequence, int channel, short group, short action, byte[] serial)
			throws MessageFormatException {		
		// Returns the same array reference in both directions, so caller and message share it.
		return serial;
	}

	@Override
	protected byte[] encode(int sequence, int channel, short group, short action, byte[] object)
			throws MessageFormatException {		
		return object;
	}

}

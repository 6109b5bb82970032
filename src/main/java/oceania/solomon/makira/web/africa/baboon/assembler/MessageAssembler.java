/*
 * Defines the conversion between a typed body value and the raw bytes of a Message. Subclasses
 * implement encode and decode, and assemble and disassemble wrap them. Every header field is
 * passed along so a subclass can treat groups or actions differently.
 */
package oceania.solomon.makira.web.africa.baboon.assembler;

import oceania.solomon.makira.web.africa.baboon.message.Message;
import oceania.solomon.makira.web.africa.baboon.message.MessageFormatException;

public abstract class MessageAssembler<T> {
	
	protected abstract T decode(int sequence, int channel, short group, short action, byte[] serial) 
		throws MessageFormatException;
	
	protected abstract byte[] encode(int sequence, int channel, short group, short action, T object) 
			throws MessageFormatException;
	
	public T disassemble(Message msg) throws MessageFormatException {
		// call decoding method.
		byte[] body = msg.body();
		return decode(msg.sequence(), msg.channel(), msg.group(), msg.action(), body);
	}
	
	public Message assemble(int sequence, int channel, short group, short action, T object) throws MessageFormatException {
		// call encoding method.
		byte[] body = encode(sequence, channel, group, action, object);
		// The new Message gets exactly the header values passed in; only the body comes from
		// encode.
		return new Message(sequence, channel, group, action, body);
	}
}

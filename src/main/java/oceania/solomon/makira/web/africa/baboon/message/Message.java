/*
 * Represents one framed message and converts it to and from its wire form: a 20-byte big-endian
 * header of version, sequence, channel, group, action and body length, followed by the body.
 * decode validates length, version and body size before filling a new instance, and encode writes
 * the same layout back. Instances are built either by decode or by the public constructors and are
 * read through accessors only.
 */
package oceania.solomon.makira.web.africa.baboon.message;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import oceania.solomon.makira.web.africa.baboon.BaboonConstants;
import oceania.solomon.makira.web.utility.ByteUtility;

/*
 * 消息格式定义。
 * +--------------+
 * |  Version(4)  |
 * +--------------+
 * |  Sequence(4) |
 * +--------------+
 * |  Channel (4) |
 * +--------------+
 * |  Group   (2) |
 * +--------------+
 * |  Action  (2) |
 * +--------------+
 * |  Body Length |
 * |      (4)     |
 * +--------------+
 *
 */
public class Message {

	/**
	 * 4 + 4 + 4 + 2 + 2 + 4 bytes of header fields.
	 */
	public final static int HeaderLength = 20;
	public final static int MessageMaxLength = 65536;
	public final static int MessageMinLength = Message.HeaderLength;
	/**
	 * 65536 - 20 = 65516 bytes of body at most.
	 */
	public final static int BodyMaxLength = Message.MessageMaxLength - Message.MessageMinLength;
	public final static int Version = 0x01010000;

	private int sequence = 0;
	private int channel = 0;
	private short group = 0;
	private short action = 0;
	private byte[] body = null;

	/**
	 * Used only by decode, which fills the fields afterwards.
	 */
	private Message() {
	}

	public Message(int sequence, int channel, short group, short action, byte[] body) {
		this.sequence = sequence;
		this.group = group;
		this.action = action;
		this.channel = channel;
		this.body = body;
	}

	public static Message decode(byte[] serial) throws MessageFormatException {
		ByteBuffer buffer = ByteBuffer.wrap(serial);

		buffer.order(BaboonConstants.DataByteOrder);

		Message message = new Message();
		int bodyLength, version;

		// Exceptions thrown by the checks inside this block are caught below and wrapped once
		// more, so their text ends up as the cause.
		try {
			if (buffer.remaining() < Message.MessageMinLength)
				throw new MessageFormatException("实例化消息，消息可用数据长度不足，%d vs %d。",
						buffer.remaining(), Message.MessageMinLength);

			version = buffer.getInt();
			if (version != Message.Version)
				throw new MessageFormatException("实例化消息，消息版本不兼容，0x%x vs 0x%x。", version,
						Message.Version);

			message.sequence = buffer.getInt();
			message.channel = buffer.getInt();
			message.group = buffer.getShort();
			message.action = buffer.getShort();
			bodyLength = buffer.getInt();

			// A zero or negative length leaves body null, and any bytes after the header are then
			// ignored.
			if (bodyLength > 0) {
				// The body must fill the rest of the input exactly: a 32-byte input declaring
				// length 10 fails because 12 bytes remain.
				if (buffer.remaining() != bodyLength || bodyLength > Message.BodyMaxLength)
					throw new MessageFormatException("消息体可用数据长度与需求不符，%d vs %d max %d。",
							buffer.remaining(), bodyLength, Message.BodyMaxLength);
				message.body = new byte[bodyLength];
				buffer.get(message.body);
			}

		} catch (Exception e) {
			throw new MessageFormatException(e);
		} finally {
			((Buffer) buffer).clear();
		}

		return message;
	}

	public Message(int sequence, int channel, short group, short action) {
		this(sequence, channel, group, action, null);

	}

	public byte[] encode() {
		// The buffer is sized for the largest message. A body over BodyMaxLength overflows it, and
		// put throws BufferOverflowException, which is unchecked.
		ByteBuffer buffer = ByteBuffer.allocate(Message.MessageMaxLength);
		buffer.order(BaboonConstants.DataByteOrder);

		buffer.putInt(this.version());
		buffer.putInt(this.sequence());
		buffer.putInt(this.channel);
		buffer.putShort(this.group);
		buffer.putShort(this.action);

		// An empty body is written as length 0, so after a round trip through decode it comes back
		// as null.
		if (this.body != null && this.body.length > 0) {
			buffer.putInt(this.body.length);
			buffer.put(this.body);
		} else {
			buffer.putInt(0);
		}

		((Buffer) buffer).flip();
		byte[] output = new byte[buffer.limit()];
		buffer.get(output);
		((Buffer) buffer).clear();
		return output;
	}

	public byte[] body() {
		return body;
	}

	public int version() {
		return Message.Version;
	}

	public int sequence() {
		return this.sequence;
	}

	public short group() {
		return this.group;
	}

	public short action() {
		return this.action;
	}

	public int channel() {
		return this.channel;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Sequence: ");
		buffer.append(this.sequence);
		buffer.append(", Channel: ");
		buffer.append(this.channel);
		buffer.append(", Group: ");
		buffer.append(this.group);
		buffer.append(", Action: ");
		buffer.append(this.action);

		buffer.append(", Body Length: ");
		// The body is printed as hex on a new line after its length.
		if (this.body != null) {
			buffer.append(this.body.length);
			buffer.append("\r\n");
			buffer.append(ByteUtility.toHexString(this.body));
		} else {
			buffer.append(0);
		}
		return buffer.toString();
	}

	/**
	 * Deep-copies the body so the copy and the source do not share an array; an empty body becomes
	 * null.
	 */
	public static Message copy(Message source) {
		byte[] body = null;
		if (source.body != null && source.body.length > 0) {
			body = new byte[source.body.length];
			System.arraycopy(source.body, 0, body, 0, source.body.length);
		}
		return new Message(source.sequence, source.channel, source.group, source.action, body);
	}

}

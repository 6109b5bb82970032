/*
 * Converts business message bodies to and from a protected frame keyed by a token. Encoding
 * encrypts the body with the token, gzips the cipher, prefixes two big-endian length words and
 * appends a checksum over the frame plus the token. Decoding checks that checksum, skips the
 * length words, ungzips and decrypts. Bodies in the controlling group pass through untouched in
 * both directions, with or without a token. The token field is the shared state, and setToken must
 * be called before any business-group encode or decode.
 */
package oceania.solomon.makira.web.africa.baboon.assembler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import oceania.solomon.makira.web.africa.baboon.BaboonConstants;
import oceania.solomon.makira.web.africa.baboon.message.Message;
import oceania.solomon.makira.web.africa.baboon.message.MessageFormatException;
import oceania.solomon.makira.web.utility.ByteUtility;
import oceania.solomon.makira.web.utility.CryptUtility;

public class ExternalMessageAssembler extends MessageAssembler<byte[]> {

	private static final int ChecksumLength = 16;

	/**
	 * Null until setToken is called; business-group encode and decode throw while it is null.
	 */
	private byte[] token = null;

	public void setToken(byte[] token) {
		this.token = ByteUtility.copy(token);
	}

	/**
	 * Returns the field's array reference, not a copy.
	 */
	public byte[] token() {
		return token;
	}

	@Override
	protected byte[] encode(int sequence, int channel, short group, short action, byte[] body) throws MessageFormatException {
		if (group == BaboonConstants.GroupControlling)
			return body;

		try {
			ByteBuffer buffer;
			byte[] assembled;
			byte[] cipher;
			byte[] compressed;

			if (token == null)
				throw new MessageFormatException("未认证状态下，无法encode业务消息");

			cipher = CryptUtility.encrypt(body, token);
			compressed = ByteUtility.gzip(cipher);
			// Frame layout before the checksum is plain length (4), cipher length (4), then gzip
			// data. For a 30-byte gzip result the frame is 38 bytes, and with the trailing
			// checksum, which decode expects to be ChecksumLength (16) bytes, it is 54.
			buffer = ByteBuffer.allocate(8 + compressed.length);
			buffer.order(BaboonConstants.DataByteOrder);
			buffer.putInt(body.length); // 原始数据长度
			buffer.putInt(cipher.length); // 密文数据长度
			buffer.put(compressed);
			((Buffer) buffer).flip();
			assembled = new byte[buffer.limit()];
			buffer.get(assembled);
			((Buffer) buffer).clear();
			return ByteUtility.join(assembled, checksum(assembled, token));

		} catch (Exception e) {
			// Any failure, including the missing-token exception above, is wrapped again in a
			// MessageFormatException.
			throw new MessageFormatException(e);
		}

	}

	@Override
	protected byte[] decode(int sequence, int channel, short group, short action, byte[] compressed)
			throws MessageFormatException {
		if (group == BaboonConstants.GroupControlling)
			return compressed;

		try {
			ByteBuffer buffer;
			byte[] remains, cipher, checksum;

			if (token == null)
				throw new MessageFormatException("未认证状态下，无法decode业务消息");

			// The last 16 bytes are the checksum and the rest is the frame. Input shorter than 16
			// bytes makes this size negative, and the resulting exception is wrapped below. For a
			// 54-byte input, remains is 38 bytes.
			remains = new byte[compressed.length - ExternalMessageAssembler.ChecksumLength];
			checksum = new byte[ExternalMessageAssembler.ChecksumLength];
			buffer = ByteBuffer.wrap(compressed);
			buffer.order(BaboonConstants.DataByteOrder);
			buffer.get(remains);
			buffer.get(checksum);
			((Buffer) buffer).clear();

			// The checksum is checked before anything is ungzipped or decrypted.
			if (!verify(remains, token, checksum))
				throw new MessageFormatException("消息内容摘要验证不通过");

			buffer = ByteBuffer.wrap(remains);
			buffer.order(BaboonConstants.DataByteOrder);

			// Both length words are read only to move past them; their values are not compared
			// with the data.
			buffer.getInt(); // 原始数据长度
			buffer.getInt(); // 密文数据长度

			// Everything after the two words is the gzip data: 38 - 8 = 30 bytes in the example
			// above.
			cipher = new byte[remains.length - 4 - 4];
			buffer.get(cipher);
			((Buffer) buffer).clear();

			// Reverse of encode: ungzip first, then decrypt with the same token.
			return CryptUtility.decrypt(ByteUtility.ungzip(cipher), token);

		} catch (Exception e) {
			throw new MessageFormatException(e);
		}

	}

	/**
	 * Returns null if encoding fails; the exception is only printed, so callers must check for
	 * null.
	 */
	public Message encodeMessage(Message message) {
		Message result = null;
		try {
			byte[] body = encode(message.sequence(), message.channel(), message.group(), message.action(),
					message.body());
			result = new Message(message.sequence(), message.channel(), message.group(), message.action(), body);
		} catch (MessageFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same null-on-failure rule as encodeMessage.
	 */
	public Message decodeMessage(Message message) {
		Message result = null;
		try {
			byte[] body = decode(message.sequence(), message.channel(), message.group(), message.action(),
					message.body());
			result = new Message(message.sequence(), message.channel(), message.group(), message.action(), body);
		} catch (MessageFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	public byte[] checksum(byte[] content, byte[] token) throws MessageFormatException {
		try {
			// Hashes the content joined with the token, so the other side needs the same token to
			// reproduce the value.
			return CryptUtility.md5(ByteUtility.join(content, token));
		} catch (Exception e) {
			throw new MessageFormatException(e);
		}
	}

	private boolean verify(byte[] content, byte[] token, byte[] checksum) throws MessageFormatException {
		try {
			// Recomputes the checksum the same way as checksum() and compares it with the received
			// bytes.
			return (MessageDigest.isEqual(CryptUtility.md5(ByteUtility.join(content, token)), checksum));
		} catch (Exception e) {
			throw new MessageFormatException(e);
		}
	}
}

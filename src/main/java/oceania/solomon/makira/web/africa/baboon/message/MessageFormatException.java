/*
 * Signals a malformed or unprocessable message, carrying text built from a format string, plain
 * text, a cause, or text plus a cause.
 */
package oceania.solomon.makira.web.africa.baboon.message;

public class MessageFormatException extends Exception {
	
	private static final long serialVersionUID = 8800021703045441883L;

	/**
	 * A single string argument resolves to the plain constructor below, so only calls with extra
	 * values go through String.format.
	 */
	public MessageFormatException(String format, Object... values) {
		super(String.format(format, values));
	}

	public MessageFormatException(String cause) {
		super(cause);
	}

	public MessageFormatException(String cause, Throwable chain) {
		super(cause, chain);
	}

	public MessageFormatException(Throwable chain) {
		super(chain);
	}

}

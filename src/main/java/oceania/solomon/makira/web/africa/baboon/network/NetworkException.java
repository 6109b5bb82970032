/*
 * Checked exception of the network code that wraps the cause it is given.
 */
package oceania.solomon.makira.web.africa.baboon.network;

public class NetworkException extends Exception {

	private static final long serialVersionUID = -2935018446630551879L;

	public NetworkException(Throwable chain) {
		super(chain);
	}

}

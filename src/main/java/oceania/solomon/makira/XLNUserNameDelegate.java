/*
 * Receives a username login outcome: the reply JSON text on success, or an integer error code.
 */
package oceania.solomon.makira;

interface XLNUserNameDelegate {
	void userNameLoginSuccess(String response);
	void userNameLoginError(int errorCode);
}

/*
 * Callbacks for a card payment: the server's extra data on success, or an error id.
 */
package oceania.solomon.makira.connection;

public interface XLNConnectionVietnamPayDelegate {
    void onPaySuccess(String callbackInfo);
    void onPayError(int payErrorID);
}

/*
 * Receives a payment outcome: the response text on success, or an error code.
 */
package oceania.solomon.makira;

public interface XLNVietnamPayDelegate {
    void paySuccess(String response);
    void payError(int errorCode);
}

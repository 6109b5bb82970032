/*
 * Receives the raw reply text of a data request, or its error code.
 */
package oceania.solomon.makira.connection;

public interface XLNConnectionDataDelegate {
    void onConnectionOver(String jsonString);
    void onConnectionOverError(int errorCode);
}

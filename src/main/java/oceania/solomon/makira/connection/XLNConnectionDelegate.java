/*
 * Receives the parsed JSON reply of a request, or its error code.
 */
package oceania.solomon.makira.connection;

import org.json.JSONException;
import org.json.JSONObject;

public interface XLNConnectionDelegate {
    /**
     * A JSONException thrown here is caught and logged by the task, and the error callback is not
     * called.
     */
    void onConnectionOver(JSONObject json) throws JSONException;
    void onConnectionOverError(int errorCode);
}

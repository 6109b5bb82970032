/*
 * Receives the parsed upload reply or an XLNConfig error code.
 */
package oceania.solomon.makira.connection;

import org.json.JSONObject;

public interface XLNFileUpLoadDelegate {
    void fileUpLoadOver(JSONObject object);
    void fileUpLoadFail(int errorCode);
}

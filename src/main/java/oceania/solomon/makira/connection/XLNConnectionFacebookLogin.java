/*
 * Sends a Facebook token login to the server and passes the reply to XLNFacebook's login delegate.
 * requestToServerWithToken builds a JSON body and registers this object as the connection's
 * delegate, so the connection later calls onConnectionOver or onConnectionOverError. A returned
 * Token is saved through XLNUtil.saveInfoDict before the delegate is told of success.
 */
package oceania.solomon.makira.connection;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNDevice;
import oceania.solomon.makira.XLNLogin;
import oceania.solomon.makira.XLNUtil;
import oceania.solomon.makira.login.XLNFacebook;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNConnectionFacebookLogin implements XLNConnectionDelegate {
    public void requestToServerWithToken(String token, String userId, int clientType, int deviceType) throws JSONException {
        String aimUrl = XLNFacebook.sharedInstance().getLoginUrl();
        JSONObject obj = new JSONObject();
        obj.put("FacebookToken", token);
        obj.put("UUID", XLNDevice.getSavedUUID());
        obj.put("ClientType", clientType);
        obj.put("DeviceType", deviceType);
        obj.put("ChannelID", XLNLogin.sharedInstance().getChannelId());

        XLNConnection conn = new XLNConnection();
        conn.setDelegate(this);
        // Asks the connection to decrypt the reply before it reaches onConnectionOver.
        conn.setResponseNeedDecrypt(true);
        conn.connectionWithUrl(aimUrl, obj.toString());
    }

    @Override
    public void onConnectionOver(JSONObject object) throws JSONException {
        // Success means the reply has a Token. Only that one key is saved, and the whole reply
        // goes to the delegate as a string.
        if (object.has("Token") && object.getString("Token") != null) {
            JSONObject obj = new JSONObject();
            obj.put("Token", object.getString("Token"));
            XLNUtil.saveInfoDict(obj);

            if (XLNFacebook.sharedInstance().getLoginDelegate() != null) {
                XLNFacebook.sharedInstance().getLoginDelegate().getFaceBookUserAndFriendInfo(object.toString());
            }
        } else {
            // A reply without a Token is reported as XLN_SERVER_REQUEST_FAIL, not as a code
            // supplied by the server.
            if (XLNFacebook.sharedInstance().getLoginDelegate() != null) {
                XLNFacebook.sharedInstance().getLoginDelegate().faceBookLoginErrorInfo(XLNConfig.XLN_SERVER_REQUEST_FAIL);
            }
        }
    }

    @Override
    public void onConnectionOverError(int errorCode) {
        // Transport errors pass the connection's code through unchanged.
        if (XLNFacebook.sharedInstance().getLoginDelegate() != null) {
            XLNFacebook.sharedInstance().getLoginDelegate().faceBookLoginErrorInfo(errorCode);
        }
    }
}

/*
 * Logs in through WeChat against the server, with either an existing token or an authorization
 * code, and reports to XLNWeChat's login delegate. The token path registers this object as the
 * connection delegate and is answered by onConnectionOver and onConnectionOverError. The code path
 * uses an anonymous callback that also checks ErrorCode and maps the blacklist and device-limit
 * codes. Every completion path clears XLNWeChat's shared WechatisBusy flag, and a returned Token
 * is saved through XLNUtil.saveInfoDict before success is reported.
 */
package oceania.solomon.makira.connection;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNDevice;
import oceania.solomon.makira.XLNLogger;
import oceania.solomon.makira.XLNLogin;
import oceania.solomon.makira.XLNUtil;
import oceania.solomon.makira.login.XLNWeChat;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNConnectionWeChatLogin implements XLNConnectionDelegate {
    /**
     * The body differs from the code path only in carrying Token instead of Code; both post to the
     * same login URL.
     */
    public void requestToServerWithToken(String token, int clientType, int deviceType) throws JSONException {
        String aimUrl = XLNWeChat.sharedInstance().getLoginUrl();
        JSONObject obj = new JSONObject();
        obj.put("Token", token);
        obj.put("AppID", XLNWeChat.sharedInstance().getGameId());
        obj.put("UUID", XLNDevice.getSavedUUID());
        obj.put("ClientType", clientType);
        obj.put("DeviceType", deviceType);
        obj.put("ChannelID", XLNLogin.sharedInstance().getChannelId());

        XLNConnection conn = new XLNConnection();
        conn.setDelegate(this);
        conn.setResponseNeedDecrypt(true);
        conn.connectionWithUrl(aimUrl, obj.toString());
    }

    public void requestToServerWithWeChatCode(String code, int clientType, int deviceType) throws JSONException {
        String aimUrl = XLNWeChat.sharedInstance().getLoginUrl();
        JSONObject obj = new JSONObject();
        obj.put("Code", code);
        obj.put("AppID", XLNWeChat.sharedInstance().getGameId());
        obj.put("UUID", XLNDevice.getSavedUUID());
        obj.put("ClientType", clientType);
        obj.put("DeviceType", deviceType);
        obj.put("ChannelID", XLNLogin.sharedInstance().getChannelId());

        XLNConnection conn = new XLNConnection();
        conn.setResponseNeedDecrypt(true);
        // Passes null as the secret key argument. The reply is handled by the callback below, not
        // by this object.
        conn.connectionDataWithUrl(aimUrl, obj.toString(), null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String response) {
                // Cleared first so the flag drops on every branch, including a reply that fails to
                // parse and ends in the catch block.
                XLNWeChat.sharedInstance().WechatisBusy = false;
                try {
                	JSONObject obj = new JSONObject(response);
                    int errorCode = obj.getInt("ErrorCode");
                    // ErrorCode 0 with a Token is success: only the Token is saved, and the full
                    // reply string is passed to getWechatUserInfo.
                    if (errorCode == 0) {
                    	if (obj.has("Token") && obj.getString("Token") != null) {
                            JSONObject tokenJson = new JSONObject();
                            tokenJson.put("Token", obj.getString("Token"));
                            XLNUtil.saveInfoDict(tokenJson);
                            
                            XLNWeChat.sharedInstance().WechatisBusy = false;
                            if (XLNWeChat.sharedInstance().getLoginDelegate() != null) {
                                XLNWeChat.sharedInstance().getLoginDelegate().getWechatUserInfo(response);
                            }
                        } else {
                            XLNWeChat.sharedInstance().WechatisBusy = false;
                            if (XLNWeChat.sharedInstance().getLoginDelegate() != null) {
                                XLNWeChat.sharedInstance().getLoginDelegate().weChatLoginErrorInfo(XLNConfig.XLN_SERVER_REQUEST_FAIL);
                            }
                        }
                    } else {
                    	// Any non-zero code logs the user out of WeChat and logs the raw code
                    	// before it is mapped for the delegate.
                    	XLNWeChat.sharedInstance().logoutWeChat();
                    	XLNLogger.e("后台错误码:"+errorCode);
                    	// Mapping: 1011 becomes XLN_WECHAT_BLACKLIST_DEVICE, 1013 becomes
                    	// XLN_WECHAT_DEVICE_MAXNUM and 1014 becomes XLN_WECHAT_BLACKLIST_USER. Any
                    	// other code, such as 1012, becomes XLN_SERVER_REQUEST_TOKEN_FAIL.
                    	if (errorCode==1011) {
                    		errorCode=XLNConfig.XLN_WECHAT_BLACKLIST_DEVICE;
                    	} else if (errorCode==1013) {
                    		errorCode=XLNConfig.XLN_WECHAT_DEVICE_MAXNUM;
                    	} else if (errorCode==1014) {
                    		errorCode=XLNConfig.XLN_WECHAT_BLACKLIST_USER;
                        } else {
                            errorCode=XLNConfig.XLN_SERVER_REQUEST_TOKEN_FAIL;
                        }
                        if (XLNWeChat.sharedInstance().getLoginDelegate() != null) {
                            XLNWeChat.sharedInstance().getLoginDelegate().weChatLoginErrorInfo(errorCode);
                        }                    	
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is reported as XLN_ERROR_NORESPONSE.
                    if (XLNWeChat.sharedInstance().getLoginDelegate() != null) {
                        XLNWeChat.sharedInstance().getLoginDelegate().weChatLoginErrorInfo(XLNConfig.XLN_ERROR_NORESPONSE);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int errorCode) {
            	// Only a token failure forces a logout. Other transport codes leave the WeChat
            	// session alone and reach the delegate unchanged.
            	if (errorCode==XLNConfig.XLN_SERVER_REQUEST_TOKEN_FAIL) {
            		XLNWeChat.sharedInstance().logoutWeChat();
            	}
                XLNWeChat.sharedInstance().WechatisBusy = false;
                if (XLNWeChat.sharedInstance().getLoginDelegate() != null) {
                    XLNWeChat.sharedInstance().getLoginDelegate().weChatLoginErrorInfo(errorCode);
                }
            }
        });
    }

    @Override
    public void onConnectionOver(JSONObject object) throws JSONException {
        // Handles the token path's reply. No ErrorCode is read here, so the presence of Token
        // alone decides success.
        if (object.has("Token") && object.getString("Token") != null) {
            JSONObject obj = new JSONObject();
            obj.put("Token", object.getString("Token"));
            XLNUtil.saveInfoDict(obj);
            XLNWeChat.sharedInstance().WechatisBusy = false;
            if (XLNWeChat.sharedInstance().getLoginDelegate() != null) {
                XLNWeChat.sharedInstance().getLoginDelegate().getWechatUserInfo(object.toString());
            }
        } else {
            // A reply without a Token is reported as XLN_SERVER_REQUEST_FAIL.
            XLNWeChat.sharedInstance().WechatisBusy = false;
            if (XLNWeChat.sharedInstance().getLoginDelegate() != null) {
                XLNWeChat.sharedInstance().getLoginDelegate().weChatLoginErrorInfo(XLNConfig.XLN_SERVER_REQUEST_FAIL);
            }
        }
    }

    @Override
    public void onConnectionOverError(int errorCode) {
    	// Same rule as the code path's error callback: logout happens only on
    	// XLN_SERVER_REQUEST_TOKEN_FAIL.
    	if (errorCode==XLNConfig.XLN_SERVER_REQUEST_TOKEN_FAIL) {
    		XLNWeChat.sharedInstance().logoutWeChat();
    	}
        XLNWeChat.sharedInstance().WechatisBusy = false;
        if (XLNWeChat.sharedInstance().getLoginDelegate() != null) {
            XLNWeChat.sharedInstance().getLoginDelegate().weChatLoginErrorInfo(errorCode);
        }
    }
}

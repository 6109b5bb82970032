/*
 * Requests a channel token from a server. initWithAppId stores the app id and endpoint url, and
 * getChannelTokenWithChannelName posts a JSON body to that url through XLNConnection. The reply's
 * "ChannelToken" or the failing HTTP status goes to the delegate held at the moment the reply
 * arrives. A null delegate means the result is dropped.
 */
package oceania.solomon.makira;

import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNAgoraUtil {

	private volatile static XLNAgoraUtil instance;
	
	/**
	 * Sent as "AppID" in every token request; while it is still null, org.json's put drops the key
	 * from the body.
	 */
	private String appId;
	private XLNAgoraUtilDelegate delegate;
	/**
	 * Endpoint posted to; it stays null until initWithAppId or setUrl sets it.
	 */
	private String url;

	public static XLNAgoraUtil sharedInstance() {
		if (null == instance) {

			synchronized (XLNAgoraUtil.class) {
				if (null == instance) {
					instance = new XLNAgoraUtil();
				}
			}
		}
		return instance;
	}
	
	public void initWithAppId(String appId, String url) {
	    this.appId = appId;
	    this.url = url;
	}
	
	/**
	 * Builds the request body from the stored app id plus the three arguments, then sends it
	 * asynchronously; the result arrives only through the delegate.
	 */
	public void getChannelTokenWithChannelName(String channelName, String userID,
            int role) {
	    JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppID", this.appId);
            jsonObject.put("ChannelName", channelName);
            jsonObject.put("UserID", userID);
            jsonObject.put("Role", role);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String jsonString = jsonObject.toString();
        
        XLNConnection connection = new XLNConnection();
        connection.connectionWithUrl(getUrl(), jsonString, "CONNECTION_SECRET_PLACEHOLDER", new XLNConnectionDelegate() {
            
            @Override
            public void onConnectionOver(JSONObject jsonObject) throws JSONException {
                // getString throws JSONException when the key is missing, so the delegate is not
                // called for such a reply.
                String channelToken = jsonObject.getString("ChannelToken");
                if (delegate != null) {
                    delegate.onGetChannelToken(channelToken);
                }
            }
            
            @Override
            public void onConnectionOverError(int httpStatus) {
                if (delegate != null) {
                    delegate.onGetChannelTokenError(httpStatus);
                }
            }
        });
	}

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public XLNAgoraUtilDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(XLNAgoraUtilDelegate delegate) {
        this.delegate = delegate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

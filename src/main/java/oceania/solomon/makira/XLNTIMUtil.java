/*
 * Singleton that asks a server for a signature for an app ID and a user ID, and hands the result
 * to a delegate. The URL must be set through registerWithUrl or setUrl before getSigWithAppId
 * runs; the JSON body carries AppID and UserID, the connection decrypts the reply, and its Sign
 * field goes to the success callback.
 */
package oceania.solomon.makira;

import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNTIMUtil {
	private static volatile XLNTIMUtil instance;
	/**
	 * Double-checked locking; the volatile field makes the finished instance visible to other
	 * threads.
	 */
	public static XLNTIMUtil sharedInstance() {
		if (instance == null) {
			synchronized (XLNTIMUtil.class) {
				if (instance == null) {
					instance = new XLNTIMUtil();
				}
			}
		}
		return instance;
	}

	private String url;

	private XLNTIMUtilDelegate delegate;

	public void registerWithUrl(String url) {
		this.url = url;
	}


	public void getSigWithAppId(String appId, String userId) {
		JSONObject body = new JSONObject();
		try {
			body.put("AppID", appId);
			body.put("UserID", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		XLNConnection conn = new XLNConnection();
		conn.setResponseNeedDecrypt(true);
		conn.connectionWithUrl(url, body.toString(), "YOUR_CONNECTION_KEY", new XLNConnectionDelegate() {
			@Override
			public void onConnectionOver(JSONObject response) throws JSONException {
				// A reply without "Sign" is reported through the error callback with 50001.
				if (!response.has("Sign")) {
					onConnectionOverError(XLNConfig.XLN_SERVER_REQUEST_FAIL);
					return;
				}
				String sig = response.getString("Sign");
				// The delegate is read when the reply arrives, not when the request starts; with
				// none set, the result is dropped.
				if (delegate != null) {
					delegate.getSigSucceedCB(sig);
				}
			}

			@Override
			public void onConnectionOverError(int statuscode) {
				if (delegate != null) {
					delegate.getSigErrorCB(statuscode);
				}
			}
		});
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public XLNTIMUtilDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(XLNTIMUtilDelegate delegate) {
		this.delegate = delegate;
	}
}

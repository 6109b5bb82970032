/*
 * Logs a user in by name and password against a stored URL and reports the outcome to one
 * delegate. The URL must be set through registerWithUrl or setUrl before loginWithUserName,
 * because each login hands it to a new XLNConnection. A reply with ErrorCode 0 and a Token has the
 * token saved through XLNUtil.saveInfoDict and goes to the delegate as success; every other
 * outcome becomes an error code.
 */
package oceania.solomon.makira;

import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDataDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNUserName {
	private String url;
	private XLNUserNameDelegate delegate;
	/**
	 * Volatile so the double-checked locking in sharedInstance publishes a fully built object.
	 */
	static private volatile XLNUserName instance = null;
    static public XLNUserName sharedInstance() {
        if (instance == null) {
            synchronized (XLNUserName.class) {
                if (instance == null) {
                    instance = new XLNUserName();
                }
            }
        }
        return instance;
    }
	void registerWithUrl( String url )
	{
		this.url = url;
	}

	// 返回1009 说明这个账号没注册
	void loginWithUserName( String userName, String password )
	{
		JSONObject paramJson = new JSONObject();
		try {
			// A JSONException here is only printed, so the request still goes out with whatever
			// fields were added before it.
			paramJson.put( "UUID", XLNDevice.getSavedUUID() );
			paramJson.put( "ClientType", 0 );
			paramJson.put( "DeviceType", 1 );
			paramJson.put( "ChannelID", XLNLogin.sharedInstance().getChannelId() );
			paramJson.put( "UserName", userName );
			// The password is sent as its 32-character lowercase hex MD5 digest.
			paramJson.put( "Password", XLNUtil.encryptMD5(password) );
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		XLNConnection loginConnect = new XLNConnection();
		loginConnect.setResponseNeedDecrypt(true);
		String loginParam = paramJson.toString();
		loginConnect.connectionDataWithUrl(url, loginParam, null, new XLNConnectionDataDelegate() {

			@Override
			public void onConnectionOver(String response) {
				try
				{
					JSONObject jsonObj = new JSONObject( response );
					int errorId = jsonObj.getInt( "ErrorCode" );
					// 默认登录错误码, 正常返回但没有Token时也用它
					int errorCode = XLNConfig.XLN_SERVER_REQUEST_TOKEN_FAIL;
					if (errorId == 0)  // 正常返回
					{
						if (jsonObj.has("Token") && jsonObj.getString("Token") != null)
						{
							JSONObject saveJSON = new JSONObject();
							saveJSON.put( "Token", jsonObj.getString("Token") );
							// saveInfoDict rewrites the whole stored dictionary, so afterwards it
							// holds only this Token.
							XLNUtil.saveInfoDict(saveJSON);
							if (delegate != null)
							{
								delegate.userNameLoginSuccess(jsonObj.toString());
							}
							// Returning here skips the error report below; an ErrorCode of 0
							// without a Token falls through and reports the default code.
							return;
						}
					}
					else
					{
						// 和这个服务器相关的错误
						System.out.println("后台错误码: " + errorId);
						if (errorId == 1009) // 说明这个账号没注册
						{
							errorCode = XLNConfig.XLN_LOGIN_USER_PASSWORD;
						}
					}

					if (delegate != null)
					{
						delegate.userNameLoginError(errorCode);
					}
				}
				catch (JSONException e)
				{
					// Reached when the reply is not JSON or lacks an integer ErrorCode.
					e.printStackTrace();
					if (delegate != null)
					{
						delegate.userNameLoginError(XLNConfig.XLN_ERROR_NORESPONSE);
					}
				}
			}
			
			@Override
			public void onConnectionOverError( int errorCode ) {
				// Transport failures pass the connection's own code through unchanged.
				if (delegate != null)
				{
					delegate.userNameLoginError(errorCode);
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

	public XLNUserNameDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(XLNUserNameDelegate delegate) {
		this.delegate = delegate;
	}
}

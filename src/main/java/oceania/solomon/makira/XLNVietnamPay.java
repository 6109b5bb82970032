/*
 * Starts a payment for a chosen service provider through a fresh XLNConnectionVietnamPay and
 * relays its success or error to one delegate. initWithAppId must set a non-empty appId first, or
 * the payment stops at once with XLN_ERROR_VIETNAM_PAY_APPID. The singleton registers itself as
 * each connection's delegate and forwards onPaySuccess and onPayError unchanged.
 */
package oceania.solomon.makira;

import oceania.solomon.makira.connection.XLNConnectionVietnamPay;
import oceania.solomon.makira.connection.XLNConnectionVietnamPayDelegate;

import org.json.JSONException;

public class XLNVietnamPay implements XLNConnectionVietnamPayDelegate {
    private String appId;
    private String url;
    private XLNVietnamPayDelegate delegate;
    /**
     * Volatile for the double-checked creation in sharedInstance.
     */
    static private volatile XLNVietnamPay instance = null;

    static public XLNVietnamPay sharedInstance() {
        if (instance == null) {
            synchronized (XLNVietnamPay.class) {
                if (instance == null) {
                    instance = new XLNVietnamPay();
                }
            }
        }
        return instance;
    }

    /***
     * 初始化appid
     * @param appId 服务器给的appid
     * @param url 支付url
     */
    public void initWithAppId(String appId, String url){
        this.appId = appId;
        this.url = url;
    }

    public void setDelegate( XLNVietnamPayDelegate delegate )
    {
        this.delegate = delegate;
    }

    /***
     * 跳转支付
     * @param serviceProviderCode 支付方式
     */
    public void payWithServiceProviderCode( String serviceProviderCode, String subject, String desc, String informationKey )
    {
        // Null and empty appId are rejected alike, and no connection is made.
        if (this.appId == null || this.appId.length() == 0)
        {
            if (this.delegate != null)
            {
                this.delegate.payError(XLNConfig.XLN_ERROR_VIETNAM_PAY_APPID);
            }
            return;
        }
        XLNConnectionVietnamPay vietnamCardPayConnection = new XLNConnectionVietnamPay();
        // Each call uses a new connection, but all report back through this singleton to whatever
        // delegate is set when they finish.
        vietnamCardPayConnection.setDelegate( this );
        try {
            vietnamCardPayConnection.connectWithServiceProviderCode( serviceProviderCode, subject, desc, informationKey );
        } catch (JSONException e) {
            // A JSONException here is only printed, so the delegate gets no callback for this
            // attempt.
            e.printStackTrace();
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onPaySuccess(String response) {
        if (this.delegate != null)
        {
            this.delegate.paySuccess(response);
        }
    }

    @Override
    public void onPayError(int errorCode) {
        if (this.delegate != null)
        {
            this.delegate.payError(errorCode);
        }
    }
}

/*
 * Submits a card payment to the Vietnam pay server and passes its replies to the
 * XLNConnectionVietnamPayDelegate held in the delegate field. connectWithServiceProviderCode posts
 * JSON through connectionDataWithUrl with an anonymous callback that reads ErrorCode, while this
 * class's own interface methods read Status instead. On both paths, server failures become offset
 * error ids and transport error codes are passed through unchanged.
 */
package oceania.solomon.makira.connection;

import oceania.solomon.makira.XLNVietnamPay;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNConnectionVietnamPay implements XLNConnectionDelegate {
    /**
     * Read when a reply arrives, not when the request starts, so it must be set before a reply can
     * be delivered.
     */
    private XLNConnectionVietnamPayDelegate delegate;
    
    public void connectWithServiceProviderCode(String serviceProviderCode, String cardCode, String cardSerial, String remark) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("AppID", XLNVietnamPay.sharedInstance().getAppId());
        obj.put("ServiceProvider", serviceProviderCode);
        obj.put("Serial", cardCode);
        obj.put("Pin", cardSerial);
        obj.put("ExtraData", remark);

        XLNConnection conn = new XLNConnection();
        conn.setResponseNeedDecrypt(true);
        String data = obj.toString();
        String secretKey = "YOUR_VIETNAM_PAY_SECRET_KEY";
        // The result of this request is handled by this anonymous callback, not by this class's
        // own onConnectionOver.
        conn.connectionDataWithUrl(XLNVietnamPay.sharedInstance().getUrl(), data, secretKey, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String sdata) {
                try {
                    JSONObject obj = new JSONObject(sdata);
                    int ret = obj.getInt("ErrorCode");
                    // ErrorCode 0 is success. Any other value v is reported as 40000 + v, so
                    // ErrorCode 12 becomes 40012. A reply that fails to parse is only printed, and
                    // the delegate hears nothing.
                    if (ret == 0) {
                        String extradata = obj.getString("ExtraData");
                        if (delegate != null) {
                            delegate.onPaySuccess(extradata);
                        }
                    } else {
                        int errorId = 40000+ret;
                        if (delegate != null) {
                            delegate.onPayError(errorId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionOverError(int errorCode) {
                if (delegate != null) {
                    delegate.onPayError(errorCode);
                }
            }
        });
    }

    @Override
    public void onConnectionOver(JSONObject object) throws JSONException {
        System.out.println("Vietnam response: " + object.toString());
        // These defaults apply when Status is absent: 9999 falls into the error branch and is
        // reported as 10000 + 9999 = 19999.
        int ret = 9999;
        String extradata = "";
        if (object.has("Status")) {
            ret = object.getInt("Status");
            extradata = object.getString("ExtraData");
        }
        // Here Status 1 means success; Status 3 would be reported as 10003.
        if (ret == 1) {
            if (delegate != null) {
                delegate.onPaySuccess(extradata);
            }
        } else {
            int errorId = 10000 + ret;
            if (delegate != null) {
                delegate.onPayError(errorId);
            }
        }
    }

    @Override
    public void onConnectionOverError(int errorCode) {
        if (delegate != null) {
            delegate.onPayError(errorCode);
        }
    }

    public XLNConnectionVietnamPayDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(XLNConnectionVietnamPayDelegate delegate) {
        this.delegate = delegate;
    }
}

/*
 * Opens a hosted payment page for one order, either in a web view laid over the current Activity
 * or in an external browser, and reports the outcome through an XLNUMFUtilDelegate. Both paths
 * build a signed order URL from the stored app settings, fetch it with XLNConnection and read a
 * JSON answer holding ErrCode and URL. The in-app path locks the orientation and adds an overlay
 * holding the web view and a close button. A WebViewClient then hands wallet links to other apps
 * and closes the overlay on the back URL. initUMFWithAppId must run first, and closeUMFView clears
 * the shared overlay fields and restores the orientation.
 */
package oceania.solomon.makira;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDataDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNUMFUtil {

    private static final String XLN_UMF_URL = "pay.soopay.net";
    private static final int XLN_UMF_WEBVIEW_DIS = 50;
    /**
     * Close button size and its offset from the top-right corner, in raw pixels as layout params
     * take them; the web view is inset the same way by XLN_UMF_WEBVIEW_DIS.
     */
    private static final int XLN_UMF_CLOSE_WIDTH = 120;
    private static final int XLN_UMF_CLOSE_HEIGHT = 120;
    private static final int XLN_UMF_CLOSE_DIS_X = 60;
    private static final int XLN_UMF_CLOSE_DIS_Y= 60;
    private static final String XLN_UMF_WECHAT_SCHEME_URL = "weixin://";
    private static final String XLN_UMF_ALI_SCHEME_URL = "alipays://";
    private static final String XLN_UMF_WEBVC_WECHAT_URL = "https://wx.tenpay.com";
    private static final String XLN_UMF_WEBVC_ALIPAY_URL = "https://qr.alipay.com";

    /**
     * Set by initUMFWithAppId and used in every order URL and signature; if it was never called,
     * string concatenation puts the text "null" there instead.
     */
    private String appId;
    private String appSecret;
    private String schemeId;
    private String userIp;

    /**
     * Both are non-null only while the overlay is shown; closeUMFView takes a null frameLayout to
     * mean nothing is open.
     */
    private FrameLayout frameLayout;
    private WebView webView;

    private int currentOrientation;

    private XLNUMFUtilDelegate delegate = null;

    private volatile static XLNUMFUtil instance = null;

    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * threads that both saw null from creating two, and volatile publishes the finished object.
     */
    public static XLNUMFUtil sharedInstance() {
        if (instance == null) {
            synchronized (XLNUMFUtil.class) {
                if (instance == null) {
                    instance = new XLNUMFUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only stores the values; nothing is checked or sent until an open call builds the order URL.
     */
    public void initUMFWithAppId(String appId, String appSecret, String schemeId, String userIp) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.schemeId = schemeId;
        this.userIp = userIp;
    }

    private void addWebView(final Activity app, String umfUrl) {
        // close a pay view already shown first, so the orientation saved below is the one from before it
        closeUMFView();

        currentOrientation = app.getRequestedOrientation();

        // lock the orientation to the current rotation while the pay view is shown
        Display display = app.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        // where the natural orientation is landscape (wide at rotation 0), each rotation takes the next case below
        if ((rotation % 2 == 0) == (app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            rotation = (rotation + 1) % 4;
        }
        switch (rotation) {
            case Surface.ROTATION_0:
                app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                break;
        }
        addFrameLayout(app);
        webView.loadUrl(umfUrl);
    }

    @SuppressLint("RtlHardcoded")
    private void addFrameLayout(final Activity app) {
        // Overlay covering the whole content area; the empty click listener makes it clickable, so
        // taps on its margins are consumed instead of reaching the views underneath.
        frameLayout = new FrameLayout(app);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // do nothing
            }
        });

        FrameLayout.LayoutParams frameLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        app.addContentView(frameLayout,frameLP);

        FrameLayout.LayoutParams wvLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wvLP.setMargins(XLN_UMF_WEBVIEW_DIS, XLN_UMF_WEBVIEW_DIS, XLN_UMF_WEBVIEW_DIS, XLN_UMF_WEBVIEW_DIS);
        webView = new WebView(app);
        frameLayout.addView(webView,wvLP);

        FrameLayout.LayoutParams closeLP = new FrameLayout.LayoutParams(XLN_UMF_CLOSE_WIDTH, XLN_UMF_CLOSE_HEIGHT);
        closeLP.setMargins(0, XLN_UMF_CLOSE_DIS_Y, XLN_UMF_CLOSE_DIS_X, 0);
        closeLP.gravity = Gravity.RIGHT;
        ImageView close = new ImageView(app);
        close.setBackgroundResource(R.drawable.gz_webview_close_normal);
        frameLayout.addView(close,closeLP);
        // The close button does the same as a return to the back URL: it tears down the overlay
        // and reports umfViewClosedByUser.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeUMFView();
                if (delegate != null) {
                    delegate.umfViewClosedByUser();
                }
            }
        });

        initWebView(app);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(final Activity app) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient());

        WebViewClient wvClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith(XLN_UMF_WEBVC_WECHAT_URL) ){
                    Map<String,String> extraHeaders=new HashMap<String,String>();
                    extraHeaders.put("Referer","https://" + XLN_UMF_URL);
                    view.loadUrl(url,extraHeaders);
                    return true;
                }
                // A web view cannot load these custom schemes, so they go out as an ACTION_VIEW
                // intent for the installed app to handle.
                if (url.startsWith(XLN_UMF_WECHAT_SCHEME_URL) || url.startsWith(XLN_UMF_ALI_SCHEME_URL)) {
                    Uri uri = Uri.parse(url);
                    Intent widgetIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        app.startActivity(widgetIntent);
                    } catch (ActivityNotFoundException e) {
                        // the wallet app is not installed: the pay page stays
                        e.printStackTrace();
                    }
                    return true;
                }
                else if (url.startsWith(getBackUrl()) || url.startsWith(getSchemeUrl())) {
                    // Reached when the page navigates to the back URL from getBackUrl or straight
                    // to the scheme URL; both count as the user leaving the pay page.
                    closeUMFView();
                    if (delegate != null) {
                        delegate.umfViewClosedByUser();
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        };

        webView.setWebViewClient(wvClient);
    }

    /**
     * Requests the order and, when the answer has ErrCode 0, shows the pay page in the overlay; a
     * null app falls back to the Activity registered with XLNUnityAndroidLib. The delegate hears
     * umfViewOpenSuccess after the view is added. It hears umfViewOpenFail with the connection's
     * code when the request fails, and XLN_UMF_ORDER_ERROR for any nonzero ErrCode or unreadable
     * answer.
     */
    public void openUMFView(String cpOrderId, String fee, String goodsInfo, final Activity app) {
        String umfOrderUrl = getUMFOrderUrl(cpOrderId, fee, goodsInfo);

        XLNConnection xlnConnection = new XLNConnection();
        xlnConnection.setResponseNeedDecrypt(false);
        xlnConnection.connectionDataWithUrl(umfOrderUrl, null, null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String postResult) {
                int errCode = 0;
                String umfUrl = "";
                try {
                    JSONObject jobj = new JSONObject(postResult);
                    // getInt and getString throw JSONException for a missing key. Example:
                    // {"ErrCode":0} with no URL sets errCode to 0, then getString throws and the
                    // catch replaces it with XLN_UMF_ORDER_ERROR.
                    errCode = jobj.getInt("ErrCode");
                    umfUrl = jobj.getString("URL");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // no order answer: fail rather than open an empty URL
                    errCode = XLNConfig.XLN_UMF_ORDER_ERROR;
                }
                if (errCode == 0) {
                    if (app == null) {
                        addWebView(XLNUnityAndroidLib.getActivity(), umfUrl);
                    } else {
                        addWebView(app, umfUrl);
                    }
                    if (delegate != null) {
                        delegate.umfViewOpenSuccess();
                    }
                } else {
                    //open view fail
                    if (delegate != null) {
                        delegate.umfViewOpenFail(XLNConfig.XLN_UMF_ORDER_ERROR);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int errCode) {
                if (delegate != null) {
                    delegate.umfViewOpenFail(errCode);
                }
            }
        });
    }

    /**
     * Does nothing when no overlay is open. Otherwise it detaches the overlay, destroys the web
     * view and restores the orientation. It never calls the delegate, so an outside call reports
     * no umfViewClosedByUser.
     */
    public void closeUMFView() {
        if (frameLayout == null) {
            return;
        }
        if (frameLayout.getParent() != null) {
            ((ViewGroup)frameLayout.getParent()).removeView(frameLayout);
        }
        // destroy the closed web view and give back the orientation saved on open
        webView.destroy();
        ((Activity)frameLayout.getContext()).setRequestedOrientation(currentOrientation);
        frameLayout = null;
        webView = null;
    }

    /**
     * Same order request and parsing as openUMFView, but the page URL is handed to an ACTION_VIEW
     * intent instead of the overlay, and only the umfBrowser delegate methods are called.
     */
    public void openUMFBrowser(String cpOrderId, String fee, String goodsInfo, final Activity app) {
        String umfOrderUrl = getUMFOrderUrl(cpOrderId, fee, goodsInfo);

        XLNConnection xlnConnection = new XLNConnection();
        xlnConnection.setResponseNeedDecrypt(false);
        xlnConnection.connectionDataWithUrl(umfOrderUrl, null, null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String postResult) {
                int errCode = 0;
                String umfUrl = "";
                try {
                    JSONObject jobj = new JSONObject(postResult);
                    errCode = jobj.getInt("ErrCode");
                    umfUrl = jobj.getString("URL");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // no order answer: fail rather than open an empty URL
                    errCode = XLNConfig.XLN_UMF_ORDER_ERROR;

                }
                if (errCode == 0) {
                    Uri uri = Uri.parse(umfUrl);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);

                    if (app == null) {
                        XLNUnityAndroidLib.getActivity().startActivity(intent);
                    } else {
                        app.startActivity(intent);
                    }

                    if (delegate != null) {
                        delegate.umfBrowserOpenSuccess();
                    }
                } else {
                    //open browser fail
                    if (delegate != null) {
                        delegate.umfBrowserOpenFail(XLNConfig.XLN_UMF_ORDER_ERROR);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int errCode) {
                if (delegate != null) {
                    delegate.umfBrowserOpenFail(errCode);
                }
            }
        });
    }

    /**
     * The signature covers the raw values joined in fixed key order, with appSecret appended right
     * after user_ip, then passed through XLNUtil.encryptMD5 and upper-cased. The query string
     * instead carries goods info and the back URL percent-encoded, while app_id, cp_order_id, fee
     * and user_ip go in as given.
     */
    private String getUMFOrderUrl(String cpOrderId, String fee, String goodsInfo) {

        String sign = "app_id=" + appId + "&cp_order_id=" + cpOrderId + "&fee=" + fee + "&goods_inf=" + goodsInfo + "&ret_url=" + getBackUrl() + "&user_ip=" + userIp;
        sign += appSecret;
        sign = XLNUtil.encryptMD5(sign).toUpperCase();

        String encodedGoodsInfo = "";
        String encodedBackUrl = "";
        try {
            encodedGoodsInfo = new String(goodsInfo.getBytes(), "UTF-8");
            encodedGoodsInfo = URLEncoder.encode(encodedGoodsInfo, "UTF-8");
            // The back URL already holds the encoded scheme URL, so encoding it again turns each
            // "%" into "%25": "%3A%2F%2F" becomes "%253A%252F%252F" in the query.
            encodedBackUrl = URLEncoder.encode(getBackUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String urlParm = "app_id=" + appId + "&cp_order_id=" + cpOrderId + "&fee=" + fee + "&goods_inf=" + encodedGoodsInfo + "&ret_url=" + encodedBackUrl + "&user_ip=" + userIp;
        // the setting "xln.umf.orderUrl" points the H5 order at another server (a test's loopback one)
        String umfUrl = System.getProperty("xln.umf.orderUrl", "https://payment.gamevendor.example/umf_pay/service/h5_client.php") + "?" + urlParm + "&sign=" + sign;

        return umfUrl;
    }

    /**
     * Return address the pay page is sent to when done: a jump page whose url parameter is the
     * percent-encoded scheme URL, with "://" becoming "%3A%2F%2F". The web view client compares
     * navigations against this same string.
     */
    private String getBackUrl() {
        String schemeUrl = getSchemeUrl();
        try {
            schemeUrl = URLEncoder.encode(schemeUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String backUrl = "https://jump.gamevendor.example/service/jump/j.php?url="  + schemeUrl;
        return backUrl;
    }

    /**
     * The app's own return scheme, schemeId followed by a fixed suffix; if schemeId was never set
     * it starts with "null".
     */
    private String getSchemeUrl() {
        return schemeId + ".pay.soopay.net://";
    }

    public XLNUMFUtilDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(XLNUMFUtilDelegate delegate) {
        this.delegate = delegate;
    }

    public interface XLNUMFUtilDelegate {
        void umfViewOpenSuccess();
        void umfViewOpenFail(int errCode);
        void umfViewClosedByUser();
        void umfBrowserOpenSuccess();
        void umfBrowserOpenFail(int errCode);
    }
}

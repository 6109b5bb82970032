package com.zaltetor.gzwebgameutilunityandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Only one web view is on screen at a time; opening again tears down the previous layout before
 * building a new one.
 */
public class GZWebGameUtil {


    // JS向原生传递信息时URL中携带的命令标识
    private static final String GZ_WEBGAME_UTIL_CMD = "GZH5";
    /**
     * URLs are checked for both the upper and lower case marker, so a link carrying either form is
     * taken as a command.
     */
    private static final String GZ_WEBGAME_UTIL_CMD_LOWERCAST = "gzh5";

    // 当前方向
    private int currentOrientation;
    // webView X
    private float disX;
    // webView Y
    private float disY;
    // webView W
    private float disW;
    // webView H
    private float disH;

    private WebView webView;
    private FrameLayout frameLayout;

    /**
     * Volatile lets the double-checked lock in sharedInstance publish a fully built object to
     * other threads.
     */
    private static volatile GZWebGameUtil instance;
    /**
     * 调用获得单例对象
     *
     * @return 当前单例对象
     */
    public static GZWebGameUtil sharedInstance() {
        if (instance == null) {
            synchronized (GZWebGameUtil.class) {
                if (instance == null) {
                    instance = new GZWebGameUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 打开webView
     *
     * @param url      链接
     * @param activity Activity
     */
    public void openWebViewWithUrl(String url, Activity activity) {
        // Zero margins make the web view fill the whole content area.
        openWebViewWithUrl(url, activity, 0, 0, 0, 0);
    }

    /**
     * 打开webView
     *
     * @param url      链接
     * @param activity Activity
     * @param x        x
     * @param y        y
     * @param w        w
     * @param h        h
     */
    public void openWebViewWithUrl(String url, Activity activity, float x, float y, float w, float h) {
        // The margins are stored before addFrameLayout runs, because that method reads them to
        // place the web view.
        disX = x;
        disY = y;
        disW = w;
        disH = h;

        // A second open removes the old layout first, so layers never stack up and the orientation
        // saved below is the one from before the first open.
        closeWebView();

        // 记录当前Activity请求的方向
        currentOrientation = activity.getRequestedOrientation();
        // 根据屏幕当前旋转角度锁定方向
        int rotaion = activity.getWindowManager().getDefaultDisplay().getRotation();
        // On a device whose natural orientation is landscape (wide at rotation 0, as many tablets
        // are), each rotation takes the next case below: 0 locks landscape, 90 reverse portrait,
        // 180 reverse landscape, 270 portrait.
        if ((rotaion % 2 == 0) == (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            rotaion = (rotaion + 1) % 4;
        }
        // The orientation is locked to the current rotation so the screen does not turn while the
        // web view is open; an unknown rotation leaves the request unchanged.
        switch (rotaion) {
            case Surface.ROTATION_0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }

        addFrameLayout(activity);

        // Runs after addFrameLayout, which is what makes webView non-null here.
        webView.loadUrl(url);
    }

    /**
     * 关闭webView
     */
    public void closeWebView() {
        // The layout may already be detached, so its parent is checked before removal; calling
        // this twice is harmless.
        if (frameLayout != null && frameLayout.getParent() != null) {
            ((ViewGroup)frameLayout.getParent()).removeView(frameLayout);
        }
        // The closed web view is destroyed, so its page stops running, and the orientation saved on
        // open is given back.
        if (frameLayout != null) {
            webView.destroy();
            ((Activity)frameLayout.getContext()).setRequestedOrientation(currentOrientation);
        }
        // Both references are cleared, so getWebView and getFrameLayout return null after closing.
        frameLayout = null;
        webView = null;
    }

    /**
     * 添加frameLayout
     *
     * @param activity Activity
     */
    @SuppressLint({"RtlHardcoded", "ClickableViewAccessibility"})
    private void addFrameLayout(Activity activity) {
        // The full-screen layout sits above the existing content; its empty click listener
        // consumes taps so they do not reach the views beneath.
        frameLayout = new FrameLayout(activity);
        // 拦截点击，避免穿透到下层视图
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(frameLayout, layoutParam);

        FrameLayout.LayoutParams layoutParam2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // All four values are used as margins, so w and h are insets from the right and bottom
        // edges rather than a width and height. Example: 10,20,30,40 leaves a 30 pixel gap on the
        // right.
        layoutParam2.setMargins((int)disX, (int)disY, (int)disW, (int)disH);

        webView = new WebView(activity);
        frameLayout.addView(webView, layoutParam2);
        // A transparent background lets whatever lies behind show through where the page draws
        // nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);

        initWebView();
    }

    /**
     * 初始化设置webView
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView() {
        WebSettings settings = webView.getSettings();

        //是否允许Javascript 运行 默认为false
        settings.setJavaScriptEnabled(true);

        settings.setDefaultTextEncodingName("UTF-8");

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        settings.setPluginState(WebSettings.PluginState.ON);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing the marker anywhere is passed to Unity whole, and returning
                // true stops the web view from navigating to it.
                if (url.contains(GZ_WEBGAME_UTIL_CMD) || url.contains(GZ_WEBGAME_UTIL_CMD_LOWERCAST)) {
                    GZWebgameUtilUnityAndroid.sharedInstance().jsCallLuaCustomEvent(url);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Unity is notified before the superclass handler runs.
                GZWebgameUtilUnityAndroid.sharedInstance().webViewStartLoad(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                GZWebgameUtilUnityAndroid.sharedInstance().webViewLoadFinish(url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The request object exists only from Lollipop, so older devices send no failure
                // callback. Only the page itself failing is a load failure, not an image or script
                // in it.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                    GZWebgameUtilUnityAndroid.sharedInstance().webViewLoadFail(request.getUrl().toString());
                }
                super.onReceivedError(view, request, error);
            }
        };

        // 设置Web视图
        webView.setWebViewClient(webViewClient);
    }

    // =====================================Get/Set=====================================

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public FrameLayout getFrameLayout() { return frameLayout; }

    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public float getDisX() {
        return disX;
    }

    public void setDisX(float disX) {
        this.disX = disX;
    }

    public float getDisY() {
        return disY;
    }

    public void setDisY(float disY) {
        this.disY = disY;
    }

    public float getDisW() {
        return disW;
    }

    public void setDisW(float disW) {
        this.disW = disW;
    }

    public float getDisH() {
        return disH;
    }

    public void setDisH(float disH) {
        this.disH = disH;
    }

}

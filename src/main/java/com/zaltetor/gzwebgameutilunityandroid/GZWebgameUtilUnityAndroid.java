/*
 * Connects the Unity side to the web view managed by GZWebGameUtil. The static entry points do
 * nothing until setApp has stored an Activity; after that, each one posts its work to that
 * Activity's UI thread, where GZWebGameUtil's views are created and changed. Web view events come
 * back through the instance methods, which wrap their string in a parameter list, build JSON with
 * GZWebgameUnityAndroidUtil and send it through UnityPlayer.UnitySendMessage to the callCB method
 * of the XLNNativeController object, using the callback name stored for that event.
 */
package com.zaltetor.gzwebgameutilunityandroid;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class GZWebgameUtilUnityAndroid {

    /**
     * Created lazily by sharedInstance; volatile so a thread that sees it non-null also sees it
     * fully built.
     */
    private static volatile GZWebgameUtilUnityAndroid instance;
    /**
     * Stays null until setApp; every static entry point that touches views checks it and returns
     * without effect while it is null.
     */
    private Activity app = null;

    /**
     * Callback names sent as cbName for each event; a name never set is passed on as null.
     */
    private String startLoadCBName;
    private String loadFailCBName;
    private String loadFinishCBName;
    private String jsCallCBName;
    private String callJsCustomEventCBName;

    /**
     * 调用获得单例对象
     * @return 当前单例对象
     */
    public static GZWebgameUtilUnityAndroid sharedInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (GZWebgameUtilUnityAndroid.class) {
                if (instance == null) {
                    instance = new GZWebgameUtilUnityAndroid();
                }
            }
        }
        return instance;
    }

    /**
     * 设置App
     * @param pApp
     */
    public void setApp(Activity pApp) {
        app = pApp;
    }

    // =====================================Unity lua 回调=====================================

    public static void openGame(final String url, final int isUseTopMargin) {
        if (sharedInstance().app == null)
            return;

        // Views may only be changed on the UI thread, so the work is posted and this method
        // returns before the web view opens.
        sharedInstance().app.runOnUiThread(new Runnable() {
            public void run() {
                // Opens with all four margins at 0, so the web view fills the full-screen layer.
                GZWebGameUtil.sharedInstance().openWebViewWithUrl(url, sharedInstance().app);
            }
        });
    }

    public static void openGame(final String url, final int isUseTopMargin, float x, float y, float w, float h) {
        if (sharedInstance().app == null)
            return;

        sharedInstance().app.runOnUiThread(new Runnable() {
            public void run() {
                // x, y, w and h become the left, top, right and bottom margins, cut to whole
                // pixels; for example, x = 10.7 and w = 40 leave 10 pixels on the left and 40 on
                // the right.
                GZWebGameUtil.sharedInstance().openWebViewWithUrl(url, sharedInstance().app, x, y, w, h);
            }
        });
    }

    public static void closeGame() {
        if (sharedInstance().app == null)
            return;

        sharedInstance().app.runOnUiThread(new Runnable() {
            public void run() {
                // Closing when nothing is open changes no view but still clears GZWebGameUtil's
                // references.
                GZWebGameUtil.sharedInstance().closeWebView();
            }
        });
    }

    public static void luaCallJSCustomEvent(final String jsCodeStr) {
        if (sharedInstance().app == null)
            return;

        sharedInstance().app.runOnUiThread(new Runnable() {
            public void run() {
                WebView webView = GZWebGameUtil.sharedInstance().getWebView();
                // With no open web view, the script is not run and no callback is sent.
                if (webView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // evaluateJavascript hands back the script's result as JSON text, so a
                        // result of 2 arrives as "2" and a string result arrives with its quotes.
                        webView.evaluateJavascript(jsCodeStr, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                                ArrayList<GZWebGameCallBackParam> params = new ArrayList<>();
                                params.add(new GZWebGameCallBackParam(jsCodeStr, 2));
                                // The message carries the script first and its result second, for
                                // example cbParams ["1+1", "2"]; a null result is sent as an empty
                                // string.
                                params.add(new GZWebGameCallBackParam(value == null ? "" : value, 2));

                                // 调用unity
                                UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZWebgameUnityAndroidUtil.createLuaCallBackJsonString(GZWebgameUtilUnityAndroid.sharedInstance().getCallJsCustomEventCBName(), params));
                            }
                        });
                    } else {
                        Log.e("WebViewGameUtil", "版本过低 低于KITKAT 无法注入Javascript");
                    }
                }
            }
        });
    }

    public static void setGameHide(final int isHide) {
        if (sharedInstance().app == null)
            return;

        sharedInstance().app.runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout frameLayout = GZWebGameUtil.sharedInstance().getFrameLayout();
                if (frameLayout != null) {
                    // Only 0 shows the layer; any other value, such as 1, hides it with INVISIBLE,
                    // which keeps the web view alive, so showing it again needs no reload.
                    frameLayout.setVisibility(isHide == 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

    public static void showNotification(final String contentStr, final String title) {
        if (sharedInstance().app == null)
            return;

        sharedInstance().app.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(sharedInstance().app, contentStr, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 当webView开始加载url时的回调
     * @param callbackName
     */
    public static void setWebviewStartLoadCB(String callbackName) {
        // Only stores the name; it is read each time a page starts loading, so a change applies
        // from the next load.
        sharedInstance().setStartLoadCBName(callbackName);
    }

    /**
     * 当webView开始加载url失败的回调
     * @param callbackName
     */
    public static void setWebviewLoadFailCB(String callbackName) {
        sharedInstance().setLoadFailCBName(callbackName);
    }

    /**
     * 当webView开始加载url完成的回调
     * @param callbackName
     */
    public static void setWebviewLoadFinishCB(String callbackName) {
        sharedInstance().setLoadFinishCBName(callbackName);
    }

    /**
     * JS调用lua
     * @param callbackName
     */
    public static void setWebviewJSCallCB(String callbackName) {
        sharedInstance().setJsCallCBName(callbackName);
    }

    /**
     * 调用js完成的回调
     * @param callbackName
     */
    public static void setCallJsCustomEventCB(String callbackName) {
        sharedInstance().setCallJsCustomEventCBName(callbackName);
    }

    // =====================================lua回调=====================================

    /**
     * JS调用Custom事件
     * @param jsCode
     */
    public void jsCallLuaCustomEvent(String jsCode) {

        // jsCode is the whole URL that contained GZH5 or gzh5, passed unparsed as the only
        // parameter; GZWebGameUtil's client returns true for such URLs, so the page does not
        // navigate to them.
        ArrayList<GZWebGameCallBackParam> params = new ArrayList<>();
        params.add(new GZWebGameCallBackParam(jsCode, 2));

        // 调用unity
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZWebgameUnityAndroidUtil.createLuaCallBackJsonString(sharedInstance().getJsCallCBName(), params));
    }

    /**
     * webView开始加载开始
     * @param url
     */
    public void webViewStartLoad(String url) {

        ArrayList<GZWebGameCallBackParam> params = new ArrayList<>();
        params.add(new GZWebGameCallBackParam(url, 2));

        // 调用unity
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZWebgameUnityAndroidUtil.createLuaCallBackJsonString(sharedInstance().getStartLoadCBName(), params));
    }

    /**
     * webView开始加载失败
     * @param url
     */
    public void webViewLoadFail(String url) {

        // Reached only from main-frame load errors on Lollipop and later, so a failing image or
        // script inside the page sends nothing.
        ArrayList<GZWebGameCallBackParam> params = new ArrayList<>();
        params.add(new GZWebGameCallBackParam(url, 2));

        // 调用unity
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZWebgameUnityAndroidUtil.createLuaCallBackJsonString(sharedInstance().getLoadFailCBName(), params));
    }

    /**
     * webView开始加载结束
     * @param url
     */
    public void webViewLoadFinish(String url) {

        ArrayList<GZWebGameCallBackParam> params = new ArrayList<>();
        params.add(new GZWebGameCallBackParam(url, 2));

        // 调用unity
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZWebgameUnityAndroidUtil.createLuaCallBackJsonString(sharedInstance().getLoadFinishCBName(), params));
    }

    // =====================================Get/Set=====================================

    public String getStartLoadCBName() {
        return startLoadCBName;
    }

    public void setStartLoadCBName(String startLoadCBName) {
        this.startLoadCBName = startLoadCBName;
    }

    public String getLoadFailCBName() {
        return loadFailCBName;
    }

    public void setLoadFailCBName(String loadFailCBName) {
        this.loadFailCBName = loadFailCBName;
    }

    public String getLoadFinishCBName() {
        return loadFinishCBName;
    }

    public void setLoadFinishCBName(String loadFinishCBName) {
        this.loadFinishCBName = loadFinishCBName;
    }

    public String getJsCallCBName() {
        return jsCallCBName;
    }

    public void setJsCallCBName(String jsCallCBName) {
        this.jsCallCBName = jsCallCBName;
    }

    /**
     * Read when the script's result arrives, not when luaCallJSCustomEvent was called, so a name
     * changed in between is the one used.
     */
    public String getCallJsCustomEventCBName() {
        return callJsCustomEventCBName;
    }

    public void setCallJsCustomEventCBName(String callJsCustomEventCBName) {
        this.callJsCustomEventCBName = callJsCustomEventCBName;
    }
}

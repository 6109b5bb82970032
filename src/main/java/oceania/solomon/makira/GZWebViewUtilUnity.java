/*
 * Bridges Unity script calls to the GZWebViewUtil web view and reports its events back to Unity.
 * Static methods forward display flags, colour, open and close requests to the shared
 * GZWebViewUtil. Each web view event becomes a callback JSON string sent with
 * UnityPlayer.UnitySendMessage to the "callCB" method of the "XLNNativeController" object. The
 * three callback names live in this singleton, are set by setCallBackName and are read when each
 * event fires. Open and close run on the activity's UI thread, while the other setters run on the
 * caller's thread.
 */
package oceania.solomon.makira;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import oceania.solomon.makira.newGZ.GZWebViewUtil;

public class GZWebViewUtilUnity {

	/**
	 * Lazily created by sharedInstance; volatile ensures other threads never see a partly built
	 * object through the double-checked lock.
	 */
	private volatile static GZWebViewUtilUnity instance;
	
	/**
	 * Unity-side callback names, null until setCallBackName stores them.
	 */
	private String webViewStartLoadRequestCBName;
	private String webViewClosedCBName;
	private String webViewJSCallCBName;

	/**
	 * Double-checked locking creates the instance once, and only the first calls pay for the lock.
	 */
	public static GZWebViewUtilUnity sharedInstance() {
		if (null == instance) {

			synchronized (GZWebViewUtilUnity.class) {
				if (null == instance) {
					instance = new GZWebViewUtilUnity();
				}
			}
		}
		return instance;
	}

	/**
	 * The open is posted to the activity's UI thread because it creates and shows views, and the
	 * delegate built here turns each web view event into a Unity callback.
	 */
	public static void openWebViewWithUrl(final String url) {
        XLNUnityAndroidLib.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GZWebViewUtil.sharedInstance().openWebViewWithUrl(url, null, new GZWebViewUtil.GZWebViewDelegate() {
                    
                    @Override
                    public void webViewClosed() {
                        // A close carries no values, so the callback is built from an empty
                        // parameter list.
                        ArrayList<XLNCallBackParam> callBackList = new ArrayList<XLNCallBackParam>();
                        
                        String callBackStr = XLNUnityUtil
                                .createLuaCallBackJsonString(
                                        GZWebViewUtilUnity.sharedInstance()
                                                .getWebViewClosedCBName(),
                                        callBackList);
                        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackStr);
                    }
                    
                    @Override
                    public void webViewStartLoadRequest(String url) {
                        ArrayList<XLNCallBackParam> callBackList = new ArrayList<XLNCallBackParam>();
                        // The requested url is the single parameter, with the same type code 2
                        // used for the script call string below.
                        callBackList.add(new XLNCallBackParam(url, 2));
                        
                        // The name is fetched from the singleton at event time, so a
                        // setCallBackName made after opening still applies to later events.
                        String callBackStr = XLNUnityUtil
                                .createLuaCallBackJsonString(
                                        GZWebViewUtilUnity.sharedInstance()
                                                .getWebViewStartLoadRequestCBName(),
                                        callBackList);
                        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackStr);
                    }
                    
                    @Override
                    public void webViewJSCall(String jsString) {
                        ArrayList<XLNCallBackParam> callBackList = new ArrayList<XLNCallBackParam>();
                        callBackList.add(new XLNCallBackParam(jsString, 2));
                        
                        String callBackStr = XLNUnityUtil
                                .createLuaCallBackJsonString(
                                        GZWebViewUtilUnity.sharedInstance()
                                                .getWebViewJSCallCBName(),
                                        callBackList);
                        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackStr);
                    }
                });
            }
        });
    }

    /**
     * The four components are passed through unchanged, with no range check and no UI-thread
     * switch.
     */
    public static void setBackViewColor(int r, int g, int b, int a) {
        GZWebViewUtil.sharedInstance().setBackViewColor(r, g, b, a);
    }
	
	/**
	 * Posted to the UI thread like the open, so it runs after any open already queued there.
	 */
	public static void closeWebView() {
        XLNUnityAndroidLib.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                GZWebViewUtil.sharedInstance().closeWebView();
            }
        });
    }

    /**
     * Unity passes flags as ints: 0 gives false and any other value gives true, so 1, 2 and -1 all
     * enable full screen.
     */
    public static void setIsFullScreen(int isFullScreen) {
        GZWebViewUtil.sharedInstance().setFullScreen(isFullScreen == 0 ? false : true);
    }
	
	public static void setIsShowToolBar(int isShowToolBar) {
        GZWebViewUtil.sharedInstance().setShowToolBar(isShowToolBar == 0 ? false : true);
    }
	
	public static void setIsShowGoBackButton(int isShowGoBackButton) {
        GZWebViewUtil.sharedInstance().setShowGoBackButton(isShowGoBackButton == 0 ? false : true);
    }
	
	public static void setIsShowGoForwardButton(int isShowGoForwardButton) {
        GZWebViewUtil.sharedInstance().setShowGoForwardButton(isShowGoForwardButton == 0 ? false : true);
    }
	
	public static void setIsShowCloseButton(int isShowCloseButton) {
        GZWebViewUtil.sharedInstance().setShowCloseButton(isShowCloseButton == 0 ? false : true);
    }
	
	/**
	 * All three names are replaced together; a null argument clears that name for later events.
	 */
	public static void setCallBackName(final String startLoadRequestCBName,
            final String closedCBName, final String jsCallCBName) {
        GZWebViewUtilUnity.sharedInstance().setWebViewStartLoadRequestCBName(startLoadRequestCBName);
        GZWebViewUtilUnity.sharedInstance().setWebViewClosedCBName(closedCBName);
        GZWebViewUtilUnity.sharedInstance().setWebViewJSCallCBName(jsCallCBName);
    }

    public String getWebViewStartLoadRequestCBName() {
        return webViewStartLoadRequestCBName;
    }

    public void setWebViewStartLoadRequestCBName(String webViewStartLoadRequestCBName) {
        this.webViewStartLoadRequestCBName = webViewStartLoadRequestCBName;
    }

    public String getWebViewClosedCBName() {
        return webViewClosedCBName;
    }

    public void setWebViewClosedCBName(String webViewClosedCBName) {
        this.webViewClosedCBName = webViewClosedCBName;
    }

    public String getWebViewJSCallCBName() {
        return webViewJSCallCBName;
    }

    public void setWebViewJSCallCBName(String webViewJSCallCBName) {
        this.webViewJSCallCBName = webViewJSCallCBName;
    }
}

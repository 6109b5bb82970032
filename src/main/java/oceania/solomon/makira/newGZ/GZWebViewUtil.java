/*
 * Shows a web page in an overlay placed over the current activity's content. The overlay is a
 * frame holding a coloured toolbar strip, a WebView and image buttons for back, forward and close,
 * all laid out with fixed pixel margins. One shared instance holds the visibility and full-screen
 * flags, the button drawable ids and the views of the single open overlay. openWebViewWithUrl
 * closes any open overlay, reads drawable ids from activity metadata, locks the screen
 * orientation, builds the views and loads the URL. closeWebView removes and destroys the views,
 * restores the orientation and tells the delegate. Navigation events keep the back and forward
 * buttons enabled only when history allows, and URLs carrying the command marker go to the
 * delegate instead of being loaded.
 */
package oceania.solomon.makira.newGZ;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import oceania.solomon.makira.R;
import oceania.solomon.makira.XLNUnityAndroidLib;

public class GZWebViewUtil {

    /**
     * 顶部工具栏高度
     */
    private static final int GZ_TITLE_DIS = 120;
    /**
     * 按钮横向间距
     */
    private final static int GZ_WEBVIEW_CLOSE_DIS_X = 60;
    /**
     * 按钮纵向间距
     */
    private final static int GZ_WEBVIEW_CLOSE_DIS_Y = 60;
    /**
     * 关闭按钮宽
     */
    private final static int GZ_WEBVIEW_CLOSE_WIDTH = 120;
    /**
     * 关闭按钮高
     */
    private final static int GZ_WEBVIEW_CLOSE_HEIGHT = 120;
    /**
     * 页面边距
     */
    private final static int GZ_WEBVIEW_DIS = 50;

    /**
     * Matched as a substring anywhere in a URL. Both spellings are checked because contains is
     * case-sensitive; a mixed form such as "Gzh5" matches neither.
     */
    private final static String GZ_WEBGAME_UTIL_CMD = "GZH5"; // 预定义的指令
    private final static String GZ_WEBGAME_UTIL_CMD_LOWERCAST = "gzh5"; // 预定义的指令

    /**
     * Root of the open overlay, or null when nothing is open; open and close both test it to
     * decide whether views exist.
     */
    private FrameLayout frameLayout;

    private ImageButton returnBtn;

    private ImageButton forwardBtn;

    private ImageButton closeBtn;

    private WebView webView;

    /**
     * These flags are read only while the views are being built, so changing one while an overlay
     * is open takes effect on the next open.
     */
    private boolean isShowToolBar = true;

    private boolean isShowCloseButton = true;

    private boolean isShowGoBackButton = true;

    private boolean isShowGoForwardButton = true;

    private boolean isFullScreen = false;

    /**
     * Drawable ids for the three button states; 0 means unset and is replaced by a bundled
     * drawable in initRes.
     */
    private int backNormalResId = 0;

    private int backSelectedResId = 0;

    private int backUnableResId = 0;

    private int forwordNormalResId = 0;

    private int forwordSelectedResId = 0;

    private int forwordUnableResId = 0;

    private int closeNormalResId = 0;

    private int closeSelectedResId = 0;

    private int closeUnableResId = 0;

    /**
     * Requested orientation saved on open and handed back to the activity on close.
     */
    private int currentOrientation;

    /**
     * Volatile so the double-checked locking in sharedInstance never hands out a partly built
     * instance.
     */
    private volatile static GZWebViewUtil instance;

    /**
     * Kept after close, so setBackViewColor can still reach the last toolbar even once it has been
     * detached.
     */
    private LinearLayout linearLayout = null;

    /**
     * Also becomes the web view's background, but only when the web view is created.
     */
    private int backViewColor = Color.WHITE;

    /**
     * Replaced on each open and not cleared on close.
     */
    private GZWebViewDelegate delegate;

    /**
     * Lazily creates the one instance; the second null check inside the lock stops two threads
     * from both creating one.
     */
    public static GZWebViewUtil sharedInstance() {
        if (instance == null) {
            synchronized (GZWebViewUtil.class) {
                if (instance == null) {
                    instance = new GZWebViewUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 是否显示顶部工具栏
     */
    public boolean isShowToolBar() {
        return isShowToolBar;
    }

    public void setShowToolBar(boolean showToolBar) {
        isShowToolBar = showToolBar;
    }
    /**
     * 是否显示关闭按钮
     */
    public boolean isShowCloseButton() {
        return isShowCloseButton;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.isShowCloseButton = showCloseButton;
    }
    /**
     * 是否显示返回按钮
     */
    public boolean isShowGoBackButton() {
        return isShowGoBackButton;
    }

    public void setShowGoBackButton(boolean showGoBackButton) {
        this.isShowGoBackButton = showGoBackButton;
    }
    /**
     * 是否显示前进按钮
     */
    public boolean isShowGoForwardButton() {
        return isShowGoForwardButton;
    }

    public void setShowGoForwardButton(boolean showGoForwardButton) {
        this.isShowGoForwardButton = showGoForwardButton;
    }
    /**
     * 是否全屏显示
     */
    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    /**
     * 打开浏览器
     * @param url 浏览器地址
     * @param activity 上下文
     */
    public void openWebViewWithUrl(String url, Activity activity, GZWebViewDelegate delegate) {
        // 先移除原来的布局: the previous delegate hears its view closed, and the orientation saved
        // below is the one from before the first open.
        if (frameLayout != null) {
            closeWebView();
        }
        this.delegate = delegate;
        if (activity == null) {
            activity = XLNUnityAndroidLib.getActivity();
        }

        // Must run before the buttons are built, because they take their backgrounds from these
        // ids.
        initRes(activity);

        // Saved before the lock below so that closing restores it.
        currentOrientation = activity.getRequestedOrientation();

        Display display = activity.getWindowManager().getDefaultDisplay();

        int rotation = display.getRotation();
        // On a device whose natural orientation is landscape (wide at rotation 0, as many tablets
        // are), each rotation takes the next case below: 0 locks landscape, 90 reverse portrait,
        // 180 reverse landscape, 270 portrait.
        if ((rotation % 2 == 0) == (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            // On a phone the test is false: at rotation 0 in portrait, an even rotation is
            // compared with a non-landscape configuration. The mod 4 wraps 270 (value 3) around to
            // 0.
            rotation = (rotation + 1) % 4;
        }

        // Pins the activity to the orientation it has right now, so the overlay does not rotate
        // while open. On a phone ROTATION_90 maps to LANDSCAPE and ROTATION_270 to
        // REVERSE_LANDSCAPE. Any other value leaves the orientation unchanged.
        switch (rotation) {
        case Surface.ROTATION_0: {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        }
        case Surface.ROTATION_90: {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;
        }
        case Surface.ROTATION_180: {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            break;
        }
        case Surface.ROTATION_270: {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            break;
        }
        default:
            break;
        }

        // Must come before loadUrl, since the WebView that webView refers to is created here.
        addFrameLayout(activity);

        // 去请求url
        webView.loadUrl(url);
    }

    /**
     * Bundle.getInt gives 0 for a missing key, and the fallbacks below turn that 0 into a bundled
     * drawable. When the activity has no metadata at all, the fields keep whatever an earlier open
     * left in them.
     */
    private void initRes(Activity activity){
        try {
            ActivityInfo activityInfo = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            if (activityInfo.metaData != null) {
                backNormalResId = activityInfo.metaData.getInt("GZWebViewUtil.backNormalResId");
                backSelectedResId = activityInfo.metaData.getInt("GZWebViewUtil.backSelectedResId");
                backUnableResId = activityInfo.metaData.getInt("GZWebViewUtil.backUnableResId");

                forwordNormalResId = activityInfo.metaData.getInt("GZWebViewUtil.forwordNormalResId");
                forwordSelectedResId = activityInfo.metaData.getInt("GZWebViewUtil.forwordSelectedResId");
                forwordUnableResId = activityInfo.metaData.getInt("GZWebViewUtil.forwordUnableResId");

                closeNormalResId = activityInfo.metaData.getInt("GZWebViewUtil.closeNormalResId");
                closeSelectedResId = activityInfo.metaData.getInt("GZWebViewUtil.closeSelectedResId");
                closeUnableResId = activityInfo.metaData.getInt("GZWebViewUtil.closeUnableResId");
            }
            System.out.println("msg");
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup leaves the fields unchanged; the defaults below still fill any that
            // are 0.
            e.printStackTrace();
        }

        backNormalResId = backNormalResId == 0 ? R.drawable.gz_webview_back_normal : backNormalResId;
        backSelectedResId = backSelectedResId == 0 ? R.drawable.gz_webview_back_selected : backSelectedResId;
        backUnableResId = backUnableResId == 0 ? R.drawable.gz_webview_back_unable : backUnableResId;

        forwordNormalResId = forwordNormalResId == 0 ? R.drawable.gz_webview_forword_normal : forwordNormalResId;
        forwordSelectedResId = forwordSelectedResId == 0 ? R.drawable.gz_webview_forword_selected : forwordSelectedResId;
        forwordUnableResId = forwordUnableResId == 0 ? R.drawable.gz_webview_forword_unable : forwordUnableResId;

        closeNormalResId = closeNormalResId == 0 ? R.drawable.gz_webview_close_normal : closeNormalResId;
        closeSelectedResId = closeSelectedResId == 0 ? R.drawable.gz_webview_close_selected : closeSelectedResId;
        closeUnableResId = closeUnableResId == 0 ? R.drawable.gz_webview_close_unable : closeUnableResId;
    }
    /**
     * 关闭浏览器
     */
    public void closeWebView(){
        // Detaches the overlay from whatever parent addContentView gave it.
        if(frameLayout != null && frameLayout.getParent() != null){
            ((ViewGroup)frameLayout.getParent()).removeView(frameLayout);
        }
        // The closed web view is destroyed, so its page stops running, and the orientation saved on
        // open is given back.
        if(frameLayout != null){
            webView.destroy();
            ((Activity)frameLayout.getContext()).setRequestedOrientation(currentOrientation);
        }
        // With these cleared, a second close skips both removal and destroy.
        frameLayout = null;
        webView = null;
        // Runs even when nothing was open, and the delegate stays set, so each close call notifies
        // it again.
        if(delegate != null){
            delegate.webViewClosed();
        }
    }

    /**
     * 设置弹出框背景颜色为rgba值  0-255
     */
    public void setBackViewColor(int r, int g, int b, int a) {
        // Arguments are reordered for Color.argb; for example r=0, g=0, b=0, a=128 gives
        // half-transparent black.
        this.backViewColor = Color.argb(a, r, g, b);
        // Only the toolbar is recoloured live; the web view keeps the colour it was created with.
        if (linearLayout != null) {
            linearLayout.setBackgroundColor(backViewColor);
        }
    }
    @SuppressLint({ "RtlHardcoded", "ClickableViewAccessibility" })
    private void addFrameLayout(Activity app) {
        // 整个控制界面的FrameLayout
        frameLayout = new FrameLayout(app);

        // 添加一个透明过度层，保护下层界面不可点击
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Fills the whole activity window and is drawn above the existing content.
        app.addContentView(frameLayout, frameLp);

        // 顶上的title layout
        linearLayout = new LinearLayout(app);
        linearLayout.setBackgroundColor(backViewColor);

        LinearLayout.LayoutParams linearLayoutFrameLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, GZ_TITLE_DIS);

        // In windowed mode the 120 px strip spans from 50 to 170 px down, inset 50 px at the
        // sides.
        if (isFullScreen()) {
            linearLayoutFrameLp.setMargins(0, 0, 0, 0);
        } else {
            linearLayoutFrameLp.setMargins(GZ_WEBVIEW_DIS, GZ_WEBVIEW_DIS, GZ_WEBVIEW_DIS, 0);
        }
        frameLayout.addView(linearLayout, linearLayoutFrameLp);
        // GONE hides the strip, but the web view margins below are chosen from the same flag, so
        // the page moves up to take its place.
        int visible = isShowToolBar() ? View.VISIBLE : View.GONE;
        linearLayout.setVisibility(visible);

        // 内部webview
        FrameLayout.LayoutParams webViewFrameLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Example: windowed with the toolbar gives the page a top margin of 120 + 50 = 170 px,
        // exactly the bottom of the strip.
        if (isFullScreen()) {
            if (isShowToolBar()) {
                webViewFrameLp
                        .setMargins(0, GZ_TITLE_DIS, 0, 0);
            } else {
                webViewFrameLp
                        .setMargins(0, 0, 0, 0);
            }

        } else {
            if (isShowToolBar()) {
                webViewFrameLp.setMargins(GZ_WEBVIEW_DIS, GZ_TITLE_DIS
                        + GZ_WEBVIEW_DIS, GZ_WEBVIEW_DIS, GZ_WEBVIEW_DIS);
            } else {
                webViewFrameLp.setMargins(GZ_WEBVIEW_DIS, GZ_WEBVIEW_DIS, GZ_WEBVIEW_DIS, GZ_WEBVIEW_DIS);
            }
        }

        webView = new WebView(app);

        webView.setBackgroundColor(this.backViewColor);

        // FrameLayout draws children in the order they are added, so the buttons added after this
        // appear on top of the page.
        frameLayout.addView(webView, webViewFrameLp);

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Runs only while the web view has key focus. With no history it returns false,
                // and the back key falls through to the activity.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        refreshButtons();
                        return true;
                    }
                }
                return false;
            }
        });

        // 左上角返回按钮
        FrameLayout.LayoutParams returnLp = new FrameLayout.LayoutParams(
                GZ_WEBVIEW_CLOSE_WIDTH, GZ_WEBVIEW_CLOSE_HEIGHT);
        if (isFullScreen()) {
            returnLp.setMargins(0, 0, 0, 0);
        } else {
            returnLp.setMargins(GZ_WEBVIEW_CLOSE_DIS_X, GZ_WEBVIEW_CLOSE_DIS_Y, 0, 0);
        }
        returnLp.gravity = Gravity.LEFT;
        returnBtn = new ImageButton(app);
        returnBtn.setBackgroundResource(backNormalResId);
        // Swaps in the pressed drawable while the finger is down; returning false lets the click
        // listener still fire.
        returnBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    returnBtn.setBackgroundResource(backSelectedResId);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    returnBtn.setBackgroundResource(backNormalResId);
                }
                return false;
            }
        });
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                // Refreshes even when nothing happened, which puts the normal or disabled drawable
                // back over the pressed one.
                refreshButtons();
            }
        });
        frameLayout.addView(returnBtn, returnLp);
        int visibleBack = isShowGoBackButton() ? View.VISIBLE : View.GONE;
        returnBtn.setVisibility(visibleBack);

        // 左上角前进按钮
        FrameLayout.LayoutParams forwardLp = new FrameLayout.LayoutParams(
                GZ_WEBVIEW_CLOSE_WIDTH, GZ_WEBVIEW_CLOSE_HEIGHT);
        if (isFullScreen()) {
            // Full-screen mode sets 120 px from the left, which is the back button's width, so the
            // two buttons touch.
            forwardLp.setMargins(GZ_WEBVIEW_CLOSE_WIDTH, 0, 0, 0);
        } else {
            forwardLp.setMargins(GZ_WEBVIEW_CLOSE_DIS_X * 3, GZ_WEBVIEW_CLOSE_DIS_Y, 0, 0);
        }
        forwardLp.gravity = Gravity.LEFT;
        forwardBtn = new ImageButton(app);
        forwardBtn.setBackgroundResource(forwordNormalResId);
        forwardBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    forwardBtn.setBackgroundResource(forwordSelectedResId);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    forwardBtn.setBackgroundResource(forwordNormalResId);
                }
                return false;
            }
        });
        forwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                refreshButtons();
            }
        });
        frameLayout.addView(forwardBtn, forwardLp);
        int visibleForward = isShowGoForwardButton() ? View.VISIBLE : View.GONE;
        forwardBtn.setVisibility(visibleForward);

        // 右上角关闭按钮
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(
                GZ_WEBVIEW_CLOSE_WIDTH, GZ_WEBVIEW_CLOSE_HEIGHT);

        if (isFullScreen()) {
            closeLp.setMargins(0, 0, 0, 0);
        } else {
            // Gravity RIGHT with a right margin keeps the button 60 px from the right edge at any
            // screen width.
            closeLp.setMargins(0, GZ_WEBVIEW_CLOSE_DIS_Y, GZ_WEBVIEW_CLOSE_DIS_X, 0);
        }
        closeLp.gravity = Gravity.RIGHT;
        closeBtn = new ImageButton(app);
        closeBtn.setBackgroundResource(closeNormalResId);
        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    closeBtn.setBackgroundResource(closeSelectedResId);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    closeBtn.setBackgroundResource(closeNormalResId);
                }
                return false;
            }
        });
        frameLayout.addView(closeBtn, closeLp);

        int visibleClose = isShowCloseButton() ? View.VISIBLE : View.GONE;
        closeBtn.setVisibility(visibleClose);
        // Closing also fires the delegate's webViewClosed and restores the orientation.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWebView();
            }
        });

        // Needs webView to exist already. The refresh that follows disables both navigation
        // buttons, since a new view has no history.
        initWebView();

        refreshButtons();
    }

    /**
     * Enabling and choosing the drawable together keeps a disabled button from also showing its
     * normal image.
     */
    private void setBtnEnble(ImageButton btn, boolean canClick, int resId) {
        btn.setEnabled(canClick);
        btn.setBackgroundResource(resId);
    }

    /**
     * Returns early once closeWebView has cleared webView; otherwise each button gets its normal
     * or unable drawable from the current history.
     */
    private void refreshButtons() {
        if (webView == null){
            return;
        }
        if(returnBtn != null){
            setBtnEnble(returnBtn, webView.canGoBack(), webView.canGoBack() ? backNormalResId : backUnableResId);
        }
        if(forwardBtn != null){
            setBtnEnble(forwardBtn, webView.canGoForward(), webView.canGoForward() ? forwordNormalResId : forwordUnableResId);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();

        // Pages need JavaScript, and DOM storage below gives them localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");

        // 设置自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置可以使用localStorage
        settings.setDomStorageEnabled(true);

        // Makes the web view honour a page's viewport meta tag instead of laying out at its own
        // width.
        settings.setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient());

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                refreshButtons();
                if (delegate != null) {
                    // Example: a URL containing "gzh5" goes to webViewJSCall, and returning true
                    // stops the web view from loading it.
                    if(url.contains(GZ_WEBGAME_UTIL_CMD) || url.contains(GZ_WEBGAME_UTIL_CMD_LOWERCAST)){
                        delegate.webViewJSCall(url);
                        return true;
                    }
                    delegate.webViewStartLoadRequest(url);
                }
                // The default WebViewClient returns false here, so the web view loads the URL
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                refreshButtons();
                // Cancelling stops the load of any page with a certificate error; there is no way
                // to proceed.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                refreshButtons();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                refreshButtons();
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Called when the history changes, which is when canGoBack and canGoForward
                // change, so the buttons follow it.
                refreshButtons();
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        };
        webView.setWebViewClient(webViewClient);
    }


    /**
     * Implemented by the host to receive intercepted command URLs, other navigations and the close
     * notice; all three calls come from this class's WebViewClient and closeWebView.
     */
    public interface GZWebViewDelegate {
        /**
         * 拦截到的指令回调到外部
         * @param cmdString
         */
        public void webViewJSCall(String cmdString);

        /**
         * webView关闭
         */
        public void webViewClosed();

        /**
         * webView 开始加载请求
         * @param url
         */
        public void webViewStartLoadRequest(String url);
    }

}

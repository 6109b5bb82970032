/*
 * Checks the web view overlay that GZWebViewUtilUnity opens over the registered activity. The
 * tests cover the loaded URL, how URLs are routed to the Unity callbacks, closing, the show
 * switches and colour, the button drawables as the history changes, and drawable overrides from
 * activity meta-data. The settings live on a singleton, so setUp names the three callbacks and
 * resets every switch and the colour before each test. open loads a URL, runs the main looper so
 * the view gets added, clears the messages, and returns the last child of the content view, whose
 * own children are then picked by the fixed indexes.
 */
package oceania.solomon.makira;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import testsupport.UnityMessages;

/** The web view overlay as Unity drives it through GZWebViewUtilUnity. */
@RunWith(RobolectricTestRunner.class)
public class GZWebViewUtilUnityTest {

    // Children of the overlay, in the order GZWebViewUtil adds them.
    private static final int TOOL_BAR = 0, WEB = 1, BACK = 2, FORWARD = 3, CLOSE = 4;

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNUnityAndroidLib.registerActivity(activity);
        GZWebViewUtilUnity.setCallBackName("wvStart", "wvClosed", "wvJS");
        // The settings live on a singleton: every test starts from the defaults.
        GZWebViewUtilUnity.setIsFullScreen(0);
        GZWebViewUtilUnity.setIsShowToolBar(1);
        GZWebViewUtilUnity.setIsShowGoBackButton(1);
        GZWebViewUtilUnity.setIsShowGoForwardButton(1);
        GZWebViewUtilUnity.setIsShowCloseButton(1);
        // The arguments are red, green, blue, alpha, so (10, 20, 30, 128) below gives
        // Color.argb(128, 10, 20, 30).
        GZWebViewUtilUnity.setBackViewColor(255, 255, 255, 255);
    }

    private ViewGroup open(String url) {
        GZWebViewUtilUnity.openWebViewWithUrl(url);
        // The view is added on the main thread, so the looper must run before the view can be
        // found.
        shadowOf(getMainLooper()).idle();
        UnityMessages.clear(); // reopening closes the view an earlier test left open
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is the child most recently added to the content frame.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private static int drawableOf(View view) {
        // Reads the resource the background was created from, so tests compare resource ids and
        // not images.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void openAddsTheViewAndLoadsTheUrl() {
        ViewGroup overlay = open("https://example.test/news");

        WebView web = (WebView) overlay.getChildAt(WEB);
        assertEquals("https://example.test/news", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Below the tool bar and its inset, outside full screen.
        assertEquals(170, ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin);
        // Opening forces portrait, and closing sets the orientation back to unspecified, as a
        // later test checks.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void commandUrlReachesTheJsCallNameAndPlainUrlTheStartLoadName() {
        WebView web = (WebView) open("https://example.test/").getChildAt(WEB);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A URL with the GZH5 path is consumed (true) and sent whole to the JS callback. Other
        // URLs load normally (false) and go to the start callback.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.test/GZH5?cmd=pay&id=3"));
        assertEquals(Arrays.asList("https://example.test/GZH5?cmd=pay&id=3"), UnityMessages.await("wvJS"));

        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.test/next"));
        assertEquals(Arrays.asList("https://example.test/next"), UnityMessages.await("wvStart"));
        // The plain URL must not also reach the JS callback.
        assertEquals(1, UnityMessages.all("wvJS").size());
    }

    @Test
    public void closeWebViewRemovesTheViewAndUnityHearsClosed() {
        ViewGroup overlay = open("https://example.test/");

        GZWebViewUtilUnity.closeWebView();

        assertEquals(Collections.emptyList(), UnityMessages.await("wvClosed"));
        // Closing removes the overlay from its parent.
        assertNull(overlay.getParent());
    }

    @Test
    public void switchesShowInTheView() {
        GZWebViewUtilUnity.setIsShowToolBar(0);
        GZWebViewUtilUnity.setIsShowGoBackButton(0);
        GZWebViewUtilUnity.setIsShowCloseButton(0);
        // Full screen sets all four web view margins to 0, where the top margin is otherwise 170.
        GZWebViewUtilUnity.setIsFullScreen(1);
        // Alpha 128 applies to the tool bar and the web view background alike.
        GZWebViewUtilUnity.setBackViewColor(10, 20, 30, 128);

        ViewGroup overlay = open("https://example.test/");

        View toolBar = overlay.getChildAt(TOOL_BAR);
        WebView web = (WebView) overlay.getChildAt(WEB);
        assertEquals(View.GONE, toolBar.getVisibility());
        assertEquals(View.GONE, overlay.getChildAt(BACK).getVisibility());
        // Forward was not switched off, so it stays visible even though the tool bar is hidden.
        assertEquals(View.VISIBLE, overlay.getChildAt(FORWARD).getVisibility());
        assertEquals(View.GONE, overlay.getChildAt(CLOSE).getVisibility());
        assertEquals(Color.argb(128, 10, 20, 30), ((ColorDrawable) toolBar.getBackground()).getColor());
        assertEquals(Color.argb(128, 10, 20, 30), shadowOf(web).getBackgroundColor());
        FrameLayout.LayoutParams webLp = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(Arrays.asList(0, 0, 0, 0),
                Arrays.asList(webLp.leftMargin, webLp.topMargin, webLp.rightMargin, webLp.bottomMargin));

        // A colour set while open reaches the tool bar at once.
        GZWebViewUtilUnity.setBackViewColor(1, 2, 3, 255);
        // With alpha 255 the colour equals Color.rgb of the same channels.
        assertEquals(Color.rgb(1, 2, 3), ((ColorDrawable) toolBar.getBackground()).getColor());
    }

    @Test
    public void buttonsFollowTheHistoryWithTheirDrawablesAndCloseRestoresOrientation() {
        ViewGroup overlay = open("https://example.test/a");
        WebView web = (WebView) overlay.getChildAt(WEB);
        View back = overlay.getChildAt(BACK);
        View forward = overlay.getChildAt(FORWARD);
        View close = overlay.getChildAt(CLOSE);

        // With one page and no history, back starts disabled and shows its unable drawable.
        assertFalse(back.isEnabled());
        assertEquals(R.drawable.gz_webview_back_unable, drawableOf(back));
        assertEquals(R.drawable.gz_webview_forword_unable, drawableOf(forward));
        assertEquals(R.drawable.gz_webview_close_normal, drawableOf(close));

        shadowOf(web).pushEntryToHistory("https://example.test/a");
        shadowOf(web).pushEntryToHistory("https://example.test/b");
        // The buttons are checked again when the client's doUpdateVisitedHistory runs, so the test
        // calls it after pushing two entries.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://example.test/b", false);
        assertTrue(back.isEnabled());
        assertEquals(R.drawable.gz_webview_back_normal, drawableOf(back));

        // The click calls goBack once. Afterwards forward turns enabled with its normal drawable,
        // and back shows its unable drawable.
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(forward.isEnabled());
        assertEquals(R.drawable.gz_webview_forword_normal, drawableOf(forward));
        assertEquals(R.drawable.gz_webview_back_unable, drawableOf(back));

        // A touch-down switches the close drawable to its selected version before any click.
        close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(R.drawable.gz_webview_close_selected, drawableOf(close));
        // Clicking close removes the overlay, restores the unspecified orientation and calls the
        // closed callback with no arguments.
        close.performClick();
        assertNull(overlay.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(Collections.emptyList(), UnityMessages.await("wvClosed"));
    }

    @Test
    public void drawablesFromMetaDataOverrideOnlyWhatTheyName() throws Exception {
        PackageManager pm = activity.getPackageManager();
        ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        // Only the close drawable is named, so back keeps its bundled drawable.
        info.metaData.putInt("GZWebViewUtil.closeNormalResId", R.drawable.gz_webview_back_normal);
        shadowOf(pm).addOrUpdateActivity(info);

        ViewGroup overlay = open("https://example.test/");
        assertEquals(R.drawable.gz_webview_back_normal, drawableOf(overlay.getChildAt(CLOSE)));
        assertEquals(R.drawable.gz_webview_back_unable, drawableOf(overlay.getChildAt(BACK)));

        // Meta-data without the key falls back to the bundled drawable again.
        info.metaData = new Bundle();
        shadowOf(pm).addOrUpdateActivity(info);
        // Reopening reads the meta-data again, so the earlier override does not carry over.
        overlay = open("https://example.test/");
        assertEquals(R.drawable.gz_webview_close_normal, drawableOf(overlay.getChildAt(CLOSE)));
    }
}

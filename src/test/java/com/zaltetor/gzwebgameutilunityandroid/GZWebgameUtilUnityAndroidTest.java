/*
 * Tests the web-game overlay through GZWebgameUtilUnityAndroid's static calls and reads the live
 * WebView, frame and WebViewClient back from GZWebGameUtil's shared instance. Setup binds a fresh
 * activity and registers a callback name for page start, finish, failure, JS command URLs and
 * script results. It then empties UnityMessages so each test sees only its own messages. Tests
 * call the client's methods directly and check the messages, the view tree, the margins and the
 * activity's requested orientation.
 */
package com.zaltetor.gzwebgameutilunityandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.Surface;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import testsupport.UnityMessages;

/** The web-game overlay as the host activity and Unity drive it. */
@RunWith(RobolectricTestRunner.class)
public class GZWebgameUtilUnityAndroidTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GZWebgameUtilUnityAndroid.sharedInstance().setApp(activity);
        GZWebgameUtilUnityAndroid.setWebviewStartLoadCB("wgStart");
        GZWebgameUtilUnityAndroid.setWebviewLoadFinishCB("wgFinish");
        GZWebgameUtilUnityAndroid.setWebviewLoadFailCB("wgFail");
        GZWebgameUtilUnityAndroid.setWebviewJSCallCB("wgJS");
        GZWebgameUtilUnityAndroid.setCallJsCustomEventCB("wgEval");
        // Emptied after the names are registered, so nothing sent while setting them up is
        // counted.
        UnityMessages.clear();
    }

    private static WebView web() {
        // Reads the overlay's current WebView: null after closeGame, the new view after a reopen.
        return GZWebGameUtil.sharedInstance().getWebView();
    }

    private static List<Integer> margins(View view) {
        // The cast assumes the view sits in a FrameLayout; the list is left, top, right, bottom.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        return Arrays.asList(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
    }

    @Test
    public void openGameInBothFormsShowsOneViewAtItsPlace() {
        // The short form lays the view over the content area with zero margins.
        GZWebgameUtilUnityAndroid.openGame("https://game.test/lobby", 1);
        FrameLayout first = GZWebGameUtil.sharedInstance().getFrameLayout();
        assertSame(activity.findViewById(android.R.id.content), first.getParent());
        assertEquals("https://game.test/lobby", shadowOf(web()).getLastLoadedUrl());
        assertEquals(Arrays.asList(0, 0, 0, 0), margins(web()));

        // The long form's last four numbers become the left, top, right and bottom margins;
        // reopening detaches the earlier frame.
        GZWebgameUtilUnityAndroid.openGame("https://game.test/room", 0, 10, 20, 30, 40);
        assertNull(first.getParent());
        assertEquals("https://game.test/room", shadowOf(web()).getLastLoadedUrl());
        assertEquals(Arrays.asList(10, 20, 30, 40), margins(web()));
    }

    @Test
    public void pageStartFinishAndFailReachUnity() {
        GZWebgameUtilUnityAndroid.openGame("https://game.test/lobby", 0);
        WebViewClient client = shadowOf(web()).getWebViewClient();

        // Each page callback reports the URL as its single parameter.
        client.onPageStarted(web(), "https://game.test/lobby", null);
        assertEquals(Arrays.asList("https://game.test/lobby"), UnityMessages.await("wgStart"));
        client.onPageFinished(web(), "https://game.test/lobby");
        assertEquals(Arrays.asList("https://game.test/lobby"), UnityMessages.await("wgFinish"));

        // A main-frame error counts as a load failure and reports the failing URL.
        client.onReceivedError(web(), request("https://game.test/missing.js", true), hostLookupError());
        assertEquals(Arrays.asList("https://game.test/missing.js"), UnityMessages.await("wgFail"));
    }

    @Test
    public void aFailedImageInThePageIsNoLoadFailure() {
        GZWebgameUtilUnityAndroid.openGame("https://game.test/lobby", 0);

        // This is not a main-frame request, so the error sends no failure to Unity.
        shadowOf(web()).getWebViewClient().onReceivedError(web(), request("https://game.test/logo.png", false), hostLookupError());
        assertTrue(UnityMessages.all("wgFail").isEmpty());
    }

    @Test
    public void reopenAndCloseDestroyTheOldViewAndGiveBackTheOrientation() {
        GZWebgameUtilUnityAndroid.openGame("https://game.test/lobby", 0);
        WebView first = web();
        GZWebgameUtilUnityAndroid.openGame("https://game.test/room", 0);
        WebView second = web();
        // Reopening destroys the earlier WebView; with 0 as the second argument on this default
        // screen, the orientation is locked to portrait.
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        GZWebgameUtilUnityAndroid.closeGame();
        assertTrue(shadowOf(second).wasDestroyCalled());
        // Closing destroys the view and hands the orientation back as unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void aLandscapeTabletAtRotationZeroLocksLandscape() {
        // Landscape qualifiers plus rotation 0 make the same call lock landscape instead of
        // portrait.
        RuntimeEnvironment.setQualifiers("land");
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);

        GZWebgameUtilUnityAndroid.openGame("https://game.test/lobby", 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void commandUrlGoesToTheJsCallNameAndIsNotLoaded() {
        GZWebgameUtilUnityAndroid.openGame("https://game.test/lobby", 0);
        WebViewClient client = shadowOf(web()).getWebViewClient();

        // The client takes a gzh5: URL itself and returns true, so the WebView does not load it,
        // and the URL goes to the JS callback.
        assertTrue(client.shouldOverrideUrlLoading(web(), "gzh5://share?room=12"));
        assertEquals(Arrays.asList("gzh5://share?room=12"), UnityMessages.await("wgJS"));
        // An https URL is left to the WebView and sends nothing, so the count stays at 1.
        assertFalse(client.shouldOverrideUrlLoading(web(), "https://game.test/rules"));
        assertEquals(1, UnityMessages.all("wgJS").size());
    }

    @Test
    public void luaCallJSCustomEventAnswersScriptAndResult() {
        GZWebgameUtilUnityAndroid.openGame("https://game.test/lobby", 0);

        GZWebgameUtilUnityAndroid.luaCallJSCustomEvent("window.score()");
        assertEquals("window.score()", shadowOf(web()).getLastEvaluatedJavascript());

        shadowOf(web()).getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        // The evaluation result follows the script; a null result is sent as an empty string.
        assertEquals(Arrays.asList("window.score()", "42"), UnityMessages.await("wgEval"));
        UnityMessages.clear();
        shadowOf(web()).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals(Arrays.asList("window.score()", ""), UnityMessages.await("wgEval"));
    }

    @Test
    public void setGameHideAndCloseGame() {
        GZWebgameUtilUnityAndroid.openGame("https://game.test/lobby", 0);
        FrameLayout frame = GZWebGameUtil.sharedInstance().getFrameLayout();

        // 1 hides the frame as INVISIBLE, which keeps its place in the layout; 0 shows it again.
        GZWebgameUtilUnityAndroid.setGameHide(1);
        assertEquals(View.INVISIBLE, frame.getVisibility());
        GZWebgameUtilUnityAndroid.setGameHide(0);
        assertEquals(View.VISIBLE, frame.getVisibility());

        GZWebgameUtilUnityAndroid.closeGame();
        // Closing removes the frame from the view tree and drops the WebView.
        assertNull(frame.getParent());
        assertNull(web());
    }

    @Test
    public void showNotificationToastsTheContentOnceAnAppIsSet() {
        // With no app set, showNotification shows no toast.
        GZWebgameUtilUnityAndroid.sharedInstance().setApp(null);
        GZWebgameUtilUnityAndroid.showNotification("Daily bonus", "Bonus");
        assertEquals(0, ShadowToast.shownToastCount());

        GZWebgameUtilUnityAndroid.sharedInstance().setApp(activity);
        GZWebgameUtilUnityAndroid.showNotification("Daily bonus", "Bonus");
        // The toast shows the content argument, not the title.
        assertEquals("Daily bonus", ShadowToast.getTextOfLatestToast());
    }

    private static WebResourceError hostLookupError() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                // A host-lookup error, used as the page failure in both error tests.
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }

    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            // Only the URL and the main-frame flag vary; the other members return fixed values.
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}

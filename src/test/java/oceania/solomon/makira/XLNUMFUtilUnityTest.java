/*
 * Covers the Unity bridge for the UMF payment flow against a loopback order endpoint. Both the pay
 * view and the browser first request an order URL with a signed query. On ErrCode 0, the view adds
 * a layer holding a WebView to the activity's content and loads the URL there, while the browser
 * starts an ACTION_VIEW intent. The WebView client closes the layer when it sees the back URL, and
 * leaves it open when an external app link has no activity to handle it. Five callback names, set
 * once in setUp, cover open, open failure, close, browser and browser failure.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.LoopbackServer;
import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class XLNUMFUtilUnityTest {
    /**
     * The return URL sent with each order; loading it with more parameters appended closes the pay
     * view.
     */
    private static final String BACK_URL = "https://jump.gamevendor.example/service/jump/j.php?url=fun99.pay.soopay.net%3A%2F%2F";
    private Activity activity;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNUnityAndroidLib.registerActivity(activity);
        server = new LoopbackServer();
        System.setProperty("xln.umf.orderUrl", server.url("/h5"));
        // The secret appears in the query only inside the sign value, not as a parameter of its
        // own.
        XLNUMFUtil.sharedInstance().initUMFWithAppId("umf3", "umfSecret", "fun99", "127.0.0.1");
        XLNUMFUtilUnity.setCallBack("cbOpen", "cbOpenFail", "cbClosed", "cbBrowser", "cbBrowserFail");
        UnityMessages.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("xln.umf.orderUrl");
        server.close();
    }

    @Test
    public void payViewLoadsTheOrderUrlAndTheBackUrlClosesIt() throws Exception {
        server.answer("/h5", 200, "{\"ErrCode\":0,\"URL\":\"https://cashier.example/pay?o=9\"}");

        XLNUMFUtilUnity.openUMFView("cp-9", "2000", "100 gems");

        assertEquals(Collections.emptyList(), UnityMessages.await("cbOpen"));
        // Signed text is the parameters in alphabetical key order with raw values, followed by the
        // secret; the upper-case MD5 of that is the sign. In the query the values are URL-encoded,
        // so "100 gems" becomes "100+gems".
        String signed = "app_id=umf3&cp_order_id=cp-9&fee=2000&goods_inf=100 gems&ret_url=" + BACK_URL + "&user_ip=127.0.0.1";
        assertEquals("app_id=umf3&cp_order_id=cp-9&fee=2000&goods_inf=100+gems&ret_url="
                + java.net.URLEncoder.encode(BACK_URL, "UTF-8") + "&user_ip=127.0.0.1&sign="
                + XLNUtil.encryptMD5(signed + "umfSecret").toUpperCase(), server.take().query);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The pay view is the last child added to the content frame, and its WebView is that
        // view's first child.
        ViewGroup payView = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        WebView webView = (WebView) payView.getChildAt(0);
        assertEquals("https://cashier.example/pay?o=9", shadowOf(webView).getLastLoadedUrl());

        // true means the client handled the URL itself instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, BACK_URL + "&result=ok"));

        assertEquals(Collections.emptyList(), UnityMessages.await("cbClosed"));
        // Closing detaches the layer from the content frame.
        assertNull(payView.getParent());
    }

    @Test
    public void browserOpensTheOrderUrl() {
        server.answer("/h5", 200, "{\"ErrCode\":0,\"URL\":\"https://cashier.example/pay?o=10\"}");

        XLNUMFUtilUnity.openUMFBrowser("cp-10", "500", "gems");

        assertEquals(Collections.emptyList(), UnityMessages.await("cbBrowser"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://cashier.example/pay?o=10", intent.getDataString());
    }

    @Test
    public void orderErrorsReachTheFailCallbacks() {
        server.answer("/h5", 200, "{\"ErrCode\":5,\"URL\":\"\"}");
        XLNUMFUtilUnity.openUMFView("cp-11", "500", "gems");
        // ErrCode 5 with an empty URL reaches the open-fail callback as XLN_UMF_ORDER_ERROR.
        assertEquals(Collections.singletonList(String.valueOf(XLNConfig.XLN_UMF_ORDER_ERROR)), UnityMessages.await("cbOpenFail"));

        server.answer("/h5", 403, "");
        XLNUMFUtilUnity.openUMFBrowser("cp-12", "500", "gems");
        // An HTTP 403 gives "30003" instead.
        assertEquals(Collections.singletonList("30003"), UnityMessages.await("cbBrowserFail"));
    }

    @Test
    public void anOrderAnswerThatIsNoJsonFailsTheBrowser() {
        server.answer("/h5", 200, "<html>busy</html>");

        XLNUMFUtilUnity.openUMFBrowser("cp-13", "500", "gems");

        // A 200 answer whose body is not JSON gives "130001", and no browser is started.
        assertEquals(Collections.singletonList("130001"), UnityMessages.await("cbBrowserFail"));
        assertTrue(UnityMessages.all("cbBrowser").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aWalletAppThatIsNotInstalledLeavesThePayViewOpen() {
        server.answer("/h5", 200, "{\"ErrCode\":0,\"URL\":\"https://cashier.example/pay?o=14\"}");
        XLNUMFUtilUnity.openUMFView("cp-14", "500", "gems");
        UnityMessages.await("cbOpen");
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup payView = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        WebView webView = (WebView) payView.getChildAt(0);
        // From here, starting an intent that no activity can handle throws, as it would on a
        // device without the wallet app.
        shadowOf(activity.getApplication()).checkActivities(true);

        // The app-scheme URL is still reported as handled, but the pay view stays attached.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=14"));
        assertNotNull(payView.getParent());
    }
}

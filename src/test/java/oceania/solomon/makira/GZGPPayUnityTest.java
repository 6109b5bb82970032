/*
 * Drives GZGPPayUnity's purchase, offline console purchase and product-query calls under
 * Robolectric against a LoopbackServer that answers the order and verify URLs, and checks what
 * UnityMessages records for each callback name. Most tests follow one path: queue server answers,
 * set what the next billing flow returns with BillingClient.payNextFlow, call the Unity entry
 * point, await the callback, then take the recorded requests from the server in the order they
 * were sent and check their signed fields. GZGPPay is a shared singleton, so setUp reconnects it
 * and sets the app id and secret again before every test, and the server is closed after each one.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oceania.solomon.makira.newGZ.GZGPPay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.LoopbackServer;
import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class GZGPPayUnityTest {
    private Activity activity;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        // what the start does: register the activity, connect to Google Play, hand in the app keys
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNUnityAndroidLib.registerActivity(activity);
        GZGPPay.sharedInstance().connectToGP(null);
        GZGPPay.sharedInstance().setAppId("app7");
        GZGPPay.sharedInstance().setAppSecret("s3cret");
        // Runs the main-looper tasks that connectToGP queued, so the connection work has finished
        // before a test starts a purchase.
        shadowOf(Looper.getMainLooper()).idle();
        server = new LoopbackServer();
        // Points both server calls at the loopback server, so every request a test causes can be
        // read back with take or poll.
        GZGPPayUnity.setUrl(server.url("/order"), server.url("/verify"));
        // Drops messages left by an earlier test, so await only sees callbacks from this test.
        UnityMessages.clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void paidPurchaseIsConsumedAndVerified() throws Exception {
        server.answer("/order", 200, "{\"ErrCode\":0,\"OrderID\":\"B-1001\"}");
        server.answer("/verify", 200, "{\"ErrCode\":0}");
        // The next billing flow pays for gem_10 with this order id and signature, and these values
        // must reappear in the verify request.
        BillingClient.payNextFlow("gem_10", "GPA.3301", "sig+/=");

        // The fee is passed as 100 and must come back as fee=100 in the order query.
        GZGPPayUnity.purchaseProduct("gem_10", "inapp", "cp-55", 100, "cbBuy");

        assertEquals(Collections.singletonList("0"), UnityMessages.await("cbBuy"));
        // The order request is signed by joining its fields with their keys in alphabetical order,
        // appending the app secret and taking the upper-case MD5 of that string. Here that is the
        // MD5 of this string followed by s3cret. is_online is 1 for an online purchase.
        String order = "app_id=app7&cp_order_id=cp-55&fee=100&is_online=1";
        assertEquals(order + "&sign=" + XLNUtil.encryptMD5(order + "s3cret").toUpperCase(), server.take().query);
        // The second request is the verify call. Its body is form-encoded, so form decodes it
        // before the JSON purchase data and the signature are compared.
        Map<String, String> verify = form(server.take().text());
        JSONObject data = new JSONObject(verify.get("purchase_data"));
        assertEquals("gem_10", data.getString("productId"));
        assertEquals("GPA.3301", data.getString("orderId"));
        // The signature keeps its +, / and = once decoded, so the verify body carries it through
        // URL encoding unchanged.
        assertEquals("sig+/=", verify.get("data_signature"));
        assertEquals("B-1001", verify.get("order_id"));
        // The verify sign covers the decoded values in key order, including the raw JSON purchase
        // data, followed by the secret.
        String signed = "app_id=app7&data_signature=sig+/=&order_id=B-1001&purchase_data=" + verify.get("purchase_data");
        assertEquals(XLNUtil.encryptMD5(signed + "s3cret").toUpperCase(), verify.get("sign"));
        // A paid purchase is consumed, so nothing stays owned afterwards.
        assertTrue(ownedPurchases().isEmpty());
    }

    @Test
    public void unpaidPurchaseReportsTheBillingCodeAndVerifiesNothing() throws Exception {
        server.answer("/order", 200, "{\"ErrCode\":0,\"OrderID\":\"B-1002\"}");
        server.answer("/verify", 200, "{\"ErrCode\":0}");

        // No payNextFlow is set up here, so the flow ends with USER_CANCELED, and Unity receives
        // that code as its only argument.
        GZGPPayUnity.purchaseProduct("gem_10", "inapp", "cp-56", 100, "cbUnpaid");

        assertEquals(Collections.singletonList(String.valueOf(BillingClient.BillingResponse.USER_CANCELED)),
                UnityMessages.await("cbUnpaid"));
        assertEquals("/order", server.take().path);
        // Only the order request went out, and poll returning null shows that no verify request
        // was sent.
        assertNull(server.poll());
    }

    @Test
    public void consolePurchaseOrdersOffline() throws Exception {
        server.answer("/order", 200, "{\"ErrCode\":0,\"OrderID\":\"B-1003\"}");
        server.answer("/verify", 200, "{\"ErrCode\":0}");
        BillingClient.payNextFlow("gem_50", "GPA.3302", "sig2");

        GZGPPayUnity.consoleGamePaymentProduct("gem_50", "inapp", 500, "cbConsole");

        assertEquals(Collections.singletonList("0"), UnityMessages.await("cbConsole"));
        // A console purchase has no caller order id, so cp_order_id is empty but still signed, and
        // is_online is 0.
        String order = "app_id=app7&cp_order_id=&fee=500&is_online=0";
        assertEquals(order + "&sign=" + XLNUtil.encryptMD5(order + "s3cret").toUpperCase(), server.take().query);
        assertEquals("B-1003", form(server.take().text()).get("order_id"));
    }

    @Test
    public void productDetailsListOnlyTheAskedProductsOfTheType() throws Exception {
        // Two products of different types are listed. The query below asks for both of them plus
        // an unknown id, and only the inapp product may come back.
        BillingClient.listProduct("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"$9.99\"}");
        BillingClient.listProduct("{\"productId\":\"vip_month\",\"type\":\"subs\",\"price\":\"$4.99\"}");

        GZGPPayUnity.queryProductDetails("[\"gem_100\",\"vip_month\",\"gem_none\"]", "inapp", "cbDetails");

        List<String> params = UnityMessages.await("cbDetails");
        assertEquals("0", params.get(0));
        JSONArray list = new JSONObject(params.get(1)).getJSONArray("skuDetailsList");
        assertEquals(1, list.length());
        assertEquals("gem_100", list.getJSONObject(0).getString("productId"));
        assertEquals("$9.99", list.getJSONObject(0).getString("price"));
    }

    @Test
    public void connectAtStartConsumesWhatIsStillOwned() {
        BillingClient.payNextFlow("gem_old", "GPA.3303", "sig3");
        // Buys gem_old through a separate client outside GZGPPay, so the purchase is owned but not
        // consumed.
        BillingClient store = BillingClient.newBuilder(activity).setListener((code, purchases) -> { }).build();
        store.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku("gem_old").setType("inapp").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ownedPurchases().size());
        // -99 shows that onBillingSetup was never called.
        final int[] setup = {-99};

        GZGPPay.sharedInstance().connectToGP(new GZGPPay.GZGPPayConnectDelegate() {
            @Override
            public void onBillingSetup(int responseCode) {
                setup[0] = responseCode;
            }

            @Override
            public void onBillingDisconnected() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // Setup reported 0, and connecting consumed the purchase that was still owned.
        assertEquals(0, setup[0]);
        assertTrue(ownedPurchases().isEmpty());
    }

    @Test
    public void serverErrorsReachUnity() throws Exception {
        // A non-zero ErrCode in the order reply is passed to Unity as it is, here 7.
        server.answer("/order", 200, "{\"ErrCode\":7}");
        GZGPPayUnity.purchaseProduct("gem_10", "inapp", "cp-57", 100, "cbOrderCode");
        assertEquals(Collections.singletonList("7"), UnityMessages.await("cbOrderCode"));

        // An HTTP 500 on the order request reaches Unity as 30002 instead.
        server.answer("/order", 500, "");
        GZGPPayUnity.purchaseProduct("gem_10", "inapp", "cp-58", 100, "cbOrderHttp");
        assertEquals(Collections.singletonList("30002"), UnityMessages.await("cbOrderHttp"));

        // a verify that fails is tried four times in all before Unity hears the error
        server.answer("/order", 200, "{\"ErrCode\":0,\"OrderID\":\"B-1004\"}");
        server.answer("/verify", 500, "");
        BillingClient.payNextFlow("gem_10", "GPA.3304", "sig4");
        GZGPPayUnity.purchaseProduct("gem_10", "inapp", "cp-59", 100, "cbVerifyHttp");
        assertEquals(Collections.singletonList("30002"), UnityMessages.await("cbVerifyHttp"));
        // Seven requests are expected: the order requests of the three purchases, then the four
        // verify attempts.
        String[] paths = new String[7];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = server.take().path;
        }
        assertEquals(Arrays.asList("/order", "/order", "/order", "/verify", "/verify", "/verify", "/verify"), Arrays.asList(paths));
        assertNull(server.poll());
    }

    private List<?> ownedPurchases() {
        // A new client's INAPP purchase list shows what the store still holds as owned.
        return BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    /**
     * Splits a form-encoded body into URL-decoded fields. The split limit of 2 keeps any further =
     * as part of the value.
     */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(parts[0], URLDecoder.decode(parts[1], "UTF-8"));
        }
        return fields;
    }
}

/*
 * Covers guest, user-name, WeChat and Facebook login plus Facebook binding. setUp points each
 * login type of the shared XLNLogin at its own path on a LoopbackServer and sets the Unity
 * callback names and the channel id. Requests and replies are AES under "YOUR_DEFAULT_KEY".
 * Success goes to "xOk" with the reply JSON and a login-type code, and failure goes to "xFail"
 * with an error code and that type. By the asserts, the type is 0 for guest, 1 for WeChat, 2 for
 * Facebook and 3 for user name.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.login.LoginManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaltetor.tlmnonline12000.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import testsupport.LoopbackServer;
import testsupport.UnityMessages;

/** The older login stack (XLNLoginUnity, XLNLogin) against a loopback user centre speaking AES. */
@RunWith(RobolectricTestRunner.class)
public class XLNLoginUnityTest {

    private Activity activity;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNUnityAndroidLib.registerActivity(activity);
        UnityMessages.clear();
        // Both SDKs start each test with nothing signed in; tests that need a Facebook token or
        // WeChat code sign one in themselves.
        LoginManager.signIn(null, null);
        WXAPIFactory.signIn(null);
        server = new LoopbackServer();
        XLNLoginUnity.setCallBackName("xOk", "xFail");
        XLNLoginUnity.setBindingCallBackName("xBindOk", "xBindFail");
        XLNLoginUnity.setChannelId("ch-3");
        XLNLogin login = XLNLogin.sharedInstance();
        login.registerGuestWithURL(server.url("/guest"));
        login.registerUserNameWithURL(server.url("/user"));
        login.registerFacebookSDKWithURL(server.url("/facebook"), server.url("/facebook-bind"));
        // The numeric 12 is what a WeChat login request carries as AppID.
        login.registerWechatSDKWithAppId("wx-old", 12, server.url("/wechat"), "");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void answer(String path, String json) {
        // Every request to the path gets status 200 and the JSON encrypted under the same key the
        // requests use.
        server.handle(path, request -> new LoopbackServer.Reply(200, LoopbackServer.aes(Cipher.ENCRYPT_MODE, json.getBytes(StandardCharsets.UTF_8), "YOUR_DEFAULT_KEY")));
    }

    private JSONObject request() throws Exception {
        return new JSONObject(new String(LoopbackServer.aes(Cipher.DECRYPT_MODE, server.take().body, "YOUR_DEFAULT_KEY"), StandardCharsets.UTF_8));
    }

    /**
     * Clearing after the wait means the next fail call in the same test only sees the next
     * failure.
     */
    private List<String> fail() {
        List<String> params = UnityMessages.await("xFail");
        UnityMessages.clear();
        return params;
    }

    @Test
    public void guestLoginKeepsTheTokenUntilLogout() throws Exception {
        answer("/guest", "{\"ErrorCode\":\"0\",\"Token\":\"g-token\"}");

        XLNLoginUnity.logInGuest();

        List<String> ok = UnityMessages.await("xOk");
        assertEquals("g-token", new JSONObject(ok.get(0)).getString("Token"));
        assertEquals("0", ok.get(1));
        JSONObject sent = request();
        assertEquals(XLNDevice.getSavedUUID(), sent.getString("UUID"));
        // A guest request carries the saved UUID, ClientType 0, DeviceType 1 and the channel id.
        assertEquals(0, sent.getInt("ClientType"));
        assertEquals(1, sent.getInt("DeviceType"));
        assertEquals("ch-3", sent.getString("ChannelID"));
        assertEquals("g-token", XLNLoginUnity.getToken());

        // After logout, getToken returns null.
        XLNLoginUnity.logout();
        assertNull(XLNLoginUnity.getToken());
    }

    @Test
    public void guestLoginReportsTheUserCentreErrors() throws Exception {
        // ErrorCode "1001" gives 50002; "0" without a Token gives 50001; an unencrypted body gives
        // 30001; HTTP 500 gives 30002. No token is kept after any of these.
        answer("/guest", "{\"ErrorCode\":\"1001\"}");
        XLNLoginUnity.logInGuest();
        assertEquals(Arrays.asList("50002", "0"), fail());

        answer("/guest", "{\"ErrorCode\":\"0\"}");
        XLNLoginUnity.logInGuest();
        assertEquals(Arrays.asList("50001", "0"), fail());

        server.answer("/guest", 200, "{\"ErrorCode\":\"0\",\"Token\":\"not encrypted\"}");
        XLNLoginUnity.logInGuest();
        assertEquals(Arrays.asList("30001", "0"), fail());

        server.answer("/guest", 500, "");
        XLNLoginUnity.logInGuest();
        assertEquals(Arrays.asList("30002", "0"), fail());
        assertNull(XLNLoginUnity.getToken());
    }

    @Test
    public void userNameLoginSendsTheMd5AndMapsAnUnknownAccount() throws Exception {
        // This test calls XLNLogin directly, so the Unity bridge is set as its delegate to get the
        // messages.
        XLNLogin.sharedInstance().setDelegate(XLNLoginUnity.shareInstance());
        answer("/user", "{\"ErrorCode\":0,\"Token\":\"u-token\"}");

        XLNLogin.sharedInstance().logInUserName("ann", "secret");

        assertEquals("3", UnityMessages.await("xOk").get(1));
        JSONObject sent = request();
        assertEquals("ann", sent.getString("UserName"));
        // The password is sent as a 32-digit hex digest, not as typed.
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", sent.getString("Password"));
        assertEquals("ch-3", sent.getString("ChannelID"));
        assertEquals("u-token", XLNLogin.sharedInstance().getToken());

        answer("/user", "{\"ErrorCode\":1009}");
        XLNLogin.sharedInstance().logInUserName("nobody", "x");
        // ErrorCode 1009 gives 22001, and a reply with no ErrorCode gives 30002, both with type 3.
        assertEquals(Arrays.asList("22001", "3"), fail());

        answer("/user", "{\"Token\":\"no error code\"}");
        XLNLogin.sharedInstance().logInUserName("ann", "secret");
        assertEquals(Arrays.asList("30002", "3"), fail());
    }

    @Test
    public void wechatLoginSendsTheCodeFromWXEntryActivity() throws Exception {
        XLNLoginUnity.logInWechat();
        // With no WeChat code signed in, the login fails at once with 20002.
        assertEquals(Arrays.asList("20002", "1"), fail());

        WXAPIFactory.signIn("old-code");
        answer("/wechat", "{\"ErrorCode\":1011}");
        XLNLoginUnity.logInWechat();
        // logInWechat starts an activity. Creating WXEntryActivity from that intent hands the code
        // to the login, which then posts to /wechat. A reply with ErrorCode 1011 gives 20101.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        assertEquals(Arrays.asList("20101", "1"), fail());

        answer("/wechat", "{\"ErrorCode\":0,\"Token\":\"w-token\"}");
        XLNLoginUnity.logInWechat();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        assertEquals("1", UnityMessages.await("xOk").get(1));
        // The first take drops the earlier 1011 attempt's request, so request() reads this login's
        // body.
        server.take();
        JSONObject sent = request();
        assertEquals("old-code", sent.getString("Code"));
        assertEquals(12, sent.getInt("AppID"));
        assertEquals("ch-3", sent.getString("ChannelID"));
        assertEquals("w-token", XLNLoginUnity.getToken());
    }

    @Test
    public void facebookLoginAndBindingPostTheFacebookToken() throws Exception {
        LoginManager.signIn("fb-old", "u-9");
        answer("/facebook", "{\"ErrorCode\":\"0\",\"Token\":\"f-token\"}");

        XLNLoginUnity.logInFacebook();
        ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
        // The captured request code and intent are forwarded as the host activity's
        // onActivityResult would. The login then posts the signed-in token as FacebookToken.
        XLNLogin.sharedInstance().onFacebookActivityResult(result.requestCode, Activity.RESULT_OK, result.intent);
        assertEquals("2", UnityMessages.await("xOk").get(1));
        JSONObject sent = request();
        assertEquals("fb-old", sent.getString("FacebookToken"));
        assertEquals("ch-3", sent.getString("ChannelID"));
        assertEquals("f-token", XLNLoginUnity.getToken());

        answer("/facebook-bind", "{\"ErrorCode\":\"0\"}");
        XLNLoginUnity.bindingFacebook();
        result = shadowOf(activity).getNextStartedActivityForResult();
        XLNLogin.sharedInstance().onFacebookActivityResult(result.requestCode, Activity.RESULT_OK, result.intent);
        // A successful binding reports only the type code "2".
        assertEquals(Arrays.asList("2"), UnityMessages.await("xBindOk"));
        assertEquals("fb-old", request().getString("FacebookToken"));

        server.answer("/facebook-bind", 500, "");
        XLNLoginUnity.bindingFacebook();
        result = shadowOf(activity).getNextStartedActivityForResult();
        XLNLogin.sharedInstance().onFacebookActivityResult(result.requestCode, Activity.RESULT_OK, result.intent);
        // An HTTP 500 on the bind URL gives 30002 with type 2.
        assertEquals(Arrays.asList("30002", "2"), UnityMessages.await("xBindFail"));
    }
}

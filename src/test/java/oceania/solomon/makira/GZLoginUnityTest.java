/*
 * Exercises GZLoginUnity's sign-in, binding and token calls for guest, user name, phone, WeChat,
 * Facebook, LINE and several other apps, with a LoopbackServer as the user centre and Unity
 * callbacks recorded by UnityMessages. setUp leaves every app SDK with nobody signed in, answers
 * /login and /bind with success, names the login, bind and SMS callbacks, and hands the server
 * URLs to initLoginSDK. A test then sets what an app returns, starts the flow, passes any started
 * activity's result to GZLogin's handler, and reads both the Unity message and the request body.
 * Login and bind results carry the reply JSON first and an account-kind number second. Failures
 * carry the code, the kind and then a message. getToken holds the centre token from the last
 * successful login or register until logout.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.sdklibrary.admin.SdkDirector;
import com.facebook.login.LoginManager;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.mostone.open.sdk.MConfigure;
import com.qidalin.hy.dlshare.api.DLAPIFactory;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uneed.yunisdk.YuniSDK;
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
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import oceania.solomon.makira.newGZ.GZLogin;
import oceania.solomon.makira.newGZ.thirdparty.GZCNChat;
import testsupport.LoopbackServer;
import testsupport.UnityMessages;

/** Sign-in through GZLoginUnity against a loopback user centre and the sign-in app stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GZLoginUnityTest {

    private static final String SECRET_MD5 = "5EF50BDFAEBA5BE9DABDC9804099A663"; // MD5("secret")

    private Activity activity;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNUnityAndroidLib.registerActivity(activity);
        UnityMessages.clear();
        // Each signIn with nulls leaves that app with nobody signed in, so a test that expects
        // success has to sign someone in itself.
        LoginManager.signIn(null, null);
        LineLoginApi.signIn(null);
        WXAPIFactory.signIn(null);
        MConfigure.signIn(null);
        YuniSDK.signIn(null);
        DLAPIFactory.signIn(null, null, null, null, null);
        SdkDirector.signIn(null, null, null);
        server = new LoopbackServer();
        // Success answers shared by most tests. A test replaces them with server.answer before it
        // makes its call.
        server.answer("/login", 200, "{\"code\":0,\"data\":{\"token\":\"centre-token\"}}");
        server.answer("/bind", 200, "{\"code\":0,\"msg\":\"bound\"}");
        GZLoginUnity.setLoginCallBackName("loginOk", "loginFail");
        GZLoginUnity.setBindingCallBackName("bindOk", "bindFail");
        GZLoginUnity.setPhoneVerifyCodeCallBackName("smsOk", "smsFail");
        // The arguments are the app id, the login, bind and SMS URLs, the value wx-app, and the
        // register URL.
        GZLoginUnity.initLoginSDK("app7", server.url("/login"), server.url("/bind"), server.url("/sms"), "wx-app", server.url("/register"));
        GZLogin.sharedInstance().registerFacebookLogin(); // as the host does at start
    }

    @After
    public void tearDown() {
        server.close();
    }

    private JSONObject body() throws Exception {
        // Takes the next request the server received and parses its body as JSON. Requests are
        // consumed in the order they were sent.
        return new JSONObject(server.take().text());
    }

    /** The host hands the result of the activity the SDK started on to GZLogin's handler. */
    private ShadowActivity.IntentForResult started() {
        // Removes and returns the next activity started for a result, so the following call sees
        // the one after it.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String decryptMobile(String key, String mobile) throws Exception {
        // Reverses the mobile-number encryption with LoopbackServer.aes. The key is built from the
        // other request fields as key:value pairs, and the MIME decoder tolerates line breaks in
        // the Base64 text.
        return new String(LoopbackServer.aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(mobile), key), StandardCharsets.UTF_8);
    }

    @Test
    public void guestLoginKeepsTheTokenUntilLogout() throws Exception {
        GZLoginUnity.loginGuest("{\"role\":\"r1\"}");

        List<String> ok = UnityMessages.await("loginOk");
        assertEquals("centre-token", new JSONObject(ok.get(0)).getJSONObject("data").getString("token"));
        // Guest login reports kind 5 to Unity but sends account_type 4 to the centre.
        assertEquals("5", ok.get(1));
        JSONObject sent = body();
        assertEquals(4, sent.getInt("account_type"));
        assertEquals("app7", sent.getString("app_id"));
        assertEquals("CLIENT_UNITY", sent.getString("client_type"));
        // client_id is the device UUID that XLNDevice saved.
        assertEquals(XLNDevice.getSavedUUID(), sent.getString("client_id"));
        assertEquals("r1", sent.getJSONObject("client_info").getString("role"));
        assertEquals("centre-token", GZLoginUnity.getToken());

        // Logout clears the stored token, so getToken returns null afterwards.
        GZLoginUnity.logout();
        assertNull(GZLoginUnity.getToken());
    }

    @Test
    public void userNameRegisterLoginAndBindingSendTheUpperCaseMd5() throws Exception {
        server.answer("/register", 200, "{\"code\":0,\"data\":{\"token\":\"new-token\"}}");

        // Register is accepted with an empty third argument. It reports kind 6 and stores the
        // token from the register reply.
        GZLoginUnity.registerUserName("ann", "secret", "");
        assertEquals("6", UnityMessages.await("loginOk").get(1));
        JSONObject register = body();
        assertEquals("ann", register.getString("username"));
        // The password goes out as the upper-case MD5 of what the caller passed, never as plain
        // text.
        assertEquals(SECRET_MD5, register.getString("password"));
        assertEquals(3, register.getInt("account_type"));
        assertEquals("new-token", GZLoginUnity.getToken());

        UnityMessages.clear();
        GZLoginUnity.loginUserName("ann", "secret", "");
        // Login replaces the token with centre-token from the /login answer, and the binding below
        // sends that token.
        assertEquals("6", UnityMessages.await("loginOk").get(1));
        assertEquals(SECRET_MD5, body().getString("password"));

        GZLoginUnity.bindingUserName("bob", "secret", "");
        assertEquals("6", UnityMessages.await("bindOk").get(1));
        JSONObject binding = body();
        assertEquals("centre-token", binding.getString("token"));
        assertEquals("bob", binding.getString("username"));
        assertEquals(SECRET_MD5, binding.getString("password"));
    }

    @Test
    public void phoneSmsCodeLoginAndBindingEncryptTheNumber() throws Exception {
        server.answer("/sms", 200, "{\"code\":0,\"msg\":\"sent\"}");

        // The country code is put in front of the number, giving 84912345678 before encryption.
        GZLoginUnity.getPhoneVerifyCode("912345678", "84");
        List<String> sms = UnityMessages.await("smsOk");
        assertEquals("sent", new JSONObject(sms.get(0)).getString("msg"));
        assertEquals("3", sms.get(1));
        JSONObject sent = body();
        String id = sent.getString("client_id");
        assertEquals("", sent.getString("img_code"));
        // Worked key: with an empty img_code and the client_id that was sent, the AES key is
        // img_code:,client_id: followed by that id, then ,app_id:app7.
        assertEquals("84912345678", decryptMobile("img_code:,client_id:" + id + ",app_id:app7", sent.getString("mobile")));

        GZLoginUnity.loginPhone("84912345678", "4321", "");
        assertEquals("3", UnityMessages.await("loginOk").get(1));
        sent = body();
        assertEquals(6, sent.getInt("account_type"));
        assertEquals("4321", sent.getString("mobile_code"));
        // The login key lists its fields in a fixed order: mobile_code, client_type, client_id,
        // app_type, app_id, account_type. The same fields in another order make a different key.
        assertEquals("84912345678", decryptMobile("mobile_code:4321,client_type:CLIENT_UNITY,client_id:" + id
                + ",app_type:app,app_id:app7,account_type:6", sent.getString("mobile")));

        GZLoginUnity.bindingPhone("84912345678", "8765", "");
        assertEquals("3", UnityMessages.await("bindOk").get(1));
        sent = body();
        assertEquals("centre-token", sent.getString("token"));
        // The binding key starts with the centre token instead of the client fields.
        assertEquals("84912345678", decryptMobile("token:centre-token,mobile_code:8765,app_type:app,app_id:app7,account_type:6",
                sent.getString("mobile")));
    }

    @Test
    public void wechatNotInstalledGives20002() {
        // setUp left WeChat with nobody signed in, so the login fails at once with code 20002 and
        // kind 1.
        GZLoginUnity.loginWechat("");

        assertEquals(Arrays.asList("20002", "1", "微信未安装"), UnityMessages.await("loginFail"));
    }

    @Test
    public void wechatLoginBindingAndCodeComeBackThroughWXEntryActivity() throws Exception {
        // The next WeChat authorisation returns wx-code.
        WXAPIFactory.signIn("wx-code");

        GZLoginUnity.loginWechat("{\"role\":\"r2\"}");
        // The reply arrives only when WXEntryActivity is created from the intent the SDK started,
        // and that activity finishes itself after handing the code on.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).create().get();
        assertTrue(entry.isFinishing());
        assertEquals("1", UnityMessages.await("loginOk").get(1));
        JSONObject sent = body();
        assertEquals(1, sent.getInt("account_type"));
        assertEquals("wx-code", sent.getString("code"));
        assertEquals("r2", sent.getJSONObject("client_info").getString("role"));

        GZLoginUnity.bindingWechat("");
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        assertEquals("1", UnityMessages.await("bindOk").get(1));
        sent = body();
        assertEquals("centre-token", sent.getString("token"));
        assertEquals("wx-code", sent.getString("code"));

        GZLoginUnity.getWechatCode("wxCode");
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        List<String> code = UnityMessages.await("wxCode");
        assertEquals("wx-code", new JSONObject(code.get(0)).getString("code"));
        // The code callback gets the JSON code, then 0 and an empty message.
        assertEquals(Arrays.asList("0", ""), code.subList(1, 3));
    }

    @Test
    public void facebookLoginBindingAndToken() throws Exception {
        LoginManager.signIn("fb-token", "fb-user");

        GZLoginUnity.loginFacebook("");
        ShadowActivity.IntentForResult result = started();
        // The Facebook result has to come back through onFacebookActivityResult with the request
        // code the SDK started with.
        GZLogin.sharedInstance().onFacebookActivityResult(result.requestCode, Activity.RESULT_OK, result.intent);
        assertEquals("4", UnityMessages.await("loginOk").get(1));
        JSONObject sent = body();
        // Login sends the Facebook token as token, while binding sends it as other_token because
        // token then holds the centre token.
        assertEquals(5, sent.getInt("account_type"));
        assertEquals("fb-token", sent.getString("token"));

        GZLoginUnity.bindingFacebook("");
        result = started();
        GZLogin.sharedInstance().onFacebookActivityResult(result.requestCode, Activity.RESULT_OK, result.intent);
        assertEquals("4", UnityMessages.await("bindOk").get(1));
        sent = body();
        assertEquals("centre-token", sent.getString("token"));
        assertEquals("fb-token", sent.getString("other_token"));

        GZLoginUnity.getFacebookAccessToken("fbToken");
        result = started();
        GZLogin.sharedInstance().onFacebookActivityResult(result.requestCode, Activity.RESULT_OK, result.intent);
        assertEquals("fb-token", new JSONObject(UnityMessages.await("fbToken").get(0)).getString("token"));
    }

    @Test
    public void lineLoginBindingAndTokenInAppAndWeb() throws Exception {
        // The channel id must be set before loginLine, because it travels in the channel_id extra
        // of the started intent.
        GZLogin.sharedInstance().setLineChannelId("line-channel");
        LineLoginApi.signIn("line-token");

        GZLoginUnity.loginLine("");
        ShadowActivity.IntentForResult result = started();
        assertEquals("line-channel", result.intent.getStringExtra("channel_id"));
        GZLogin.sharedInstance().onLineActivityResult(result.requestCode, Activity.RESULT_OK, result.intent);
        assertEquals("2", UnityMessages.await("loginOk").get(1));
        JSONObject sent = body();
        assertEquals(2, sent.getInt("account_type"));
        assertEquals("line-token", sent.getString("other_token"));

        // Binding goes through bindingLineWeb, but its result still comes back through
        // onLineActivityResult.
        GZLoginUnity.bindingLineWeb("");
        result = started();
        GZLogin.sharedInstance().onLineActivityResult(result.requestCode, Activity.RESULT_OK, result.intent);
        assertEquals("2", UnityMessages.await("bindOk").get(1));
        sent = body();
        assertEquals("centre-token", sent.getString("token"));
        assertEquals("line-token", sent.getString("other_token"));

        GZLoginUnity.getLineAccessToken("lineToken");
        result = started();
        GZLogin.sharedInstance().onLineActivityResult(result.requestCode, Activity.RESULT_OK, result.intent);
        assertEquals("line-token", new JSONObject(UnityMessages.await("lineToken").get(0)).getString("token"));
    }

    @Test
    public void mostOneCodeCarriesTheState() throws Exception {
        // The app key is registered before the sign-in and the code request.
        GZLogin.sharedInstance().registerMostOneAppKey("mo-key");
        MConfigure.signIn("mo-auth");

        GZLoginUnity.getMostOneCode("state-9", "moCode");

        List<String> reply = UnityMessages.await("moCode");
        JSONObject code = new JSONObject(reply.get(0));
        assertEquals("mo-auth", code.getString("code"));
        // The state passed in is echoed as stateCode next to the code.
        assertEquals("state-9", code.getString("stateCode"));
        assertEquals("0", reply.get(1));
    }

    @Test
    public void yuniRegisterAndTokenPassOnTheData() throws Exception {
        GZLoginUnity.registerYuniWithAppid("yuni-app");
        // The sign-in data reaches Unity as it was given, with 0 as the second field.
        YuniSDK.signIn(new JSONObject().put("openid", "y-1"));

        GZLoginUnity.getYuniToken("yuniToken");

        List<String> reply = UnityMessages.await("yuniToken");
        assertEquals("y-1", new JSONObject(reply.get(0)).getString("openid"));
        assertEquals("0", reply.get(1));
    }

    @Test
    public void duoLiaoRegisterAndOpenIdComeBackAsAnActivityResult() throws Exception {
        GZLoginUnity.registerDuoLiaoWithAppID("dl-app");
        DLAPIFactory.signIn("dl-code", "dl-open", "Ann", "1", "http://avatar.example/a.png");

        GZLoginUnity.getDuoLiaoOpenId("dlOpenId");
        ShadowActivity.IntentForResult result = started();
        // The open id arrives only after the started activity's result reaches
        // onDuoLiaoActivityResult.
        GZLogin.sharedInstance().onDuoLiaoActivityResult(result.requestCode, Activity.RESULT_OK, result.intent);

        List<String> reply = UnityMessages.await("dlOpenId");
        JSONObject data = new JSONObject(reply.get(0)).getJSONObject("data");
        assertEquals("dl-open", data.getString("openId"));
        assertEquals("dl-code", data.getString("code"));
        assertEquals("Ann", data.getString("nickName"));
        assertEquals("0", reply.get(1));
    }

    @Test
    public void chuiNiuTokenNeedsTheAppIdAndSecret() throws Exception {
        String[] answer = new String[2];
        // Records success in answer[0] and failure as code and message in answer[1]. Each call
        // overwrites its slot.
        GZLogin.GZLoginCallBack callBack = new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String result) {
                answer[0] = result;
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                answer[1] = errorCode + " " + errorMsg;
            }
        };

        GZLogin.sharedInstance().getCNChatAccessToken(callBack); // ChuiNiu is not installed
        // This failure is reported before any looper idle.
        assertEquals("150003 请安装吹牛客户端", answer[1]);

        SdkDirector.signIn("cn-token", "cn-uid", "cn-base");
        // With an empty app id and secret, the token request fails with code 2, delivered on the
        // main looper.
        GZCNChat.sharedInstance().registerCNChatWithAppId("", "");
        GZLogin.sharedInstance().getCNChatAccessToken(callBack);
        // The token reply is posted to the main looper, so the answer is read only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 获取吹牛token失败", answer[1]);

        GZCNChat.sharedInstance().registerCNChatWithAppId("cn-app", "cn-secret");
        GZLogin.sharedInstance().getCNChatAccessToken(callBack);
        shadowOf(Looper.getMainLooper()).idle();
        // With both values set, the SDK's token, uid and base become access_token, openid and
        // refresh_token.
        JSONObject token = new JSONObject(answer[0]);
        assertEquals("cn-token", token.getString("access_token"));
        assertEquals("cn-uid", token.getString("openid"));
        assertEquals("cn-base", token.getString("refresh_token"));
    }

    @Test
    public void nobodySignedInToTheAppsGivesTheirErrors() {
        GZLoginUnity.loginFacebook("");
        ShadowActivity.IntentForResult result = started();
        GZLogin.sharedInstance().onFacebookActivityResult(result.requestCode, Activity.RESULT_OK, result.intent);
        // Facebook with nobody signed in gives 70003 as the first field.
        assertEquals("70003", UnityMessages.await("loginFail").get(0));

        UnityMessages.clear();
        GZLoginUnity.loginLine("");
        result = started();
        GZLogin.sharedInstance().onLineActivityResult(result.requestCode, Activity.RESULT_OK, result.intent);
        assertEquals(Arrays.asList("21002", "2", "Line error: cancel"), UnityMessages.await("loginFail"));

        GZLoginUnity.getMostOneCode("s", "moCode");
        // For these code calls the first field is an empty result, followed by the code and the
        // message.
        assertEquals(Arrays.asList("", "24001", "未安装默往"), UnityMessages.await("moCode"));

        GZLoginUnity.registerDuoLiaoWithAppID("dl-app");
        GZLoginUnity.getDuoLiaoOpenId("dlOpenId");
        assertEquals(Arrays.asList("", "170001", "多聊未安装"), UnityMessages.await("dlOpenId"));

        GZLoginUnity.registerYuniWithAppid("yuni-app");
        GZLoginUnity.getYuniToken("yuniToken");
        // Yuni with nobody signed in reports -1 as the second field.
        assertEquals("-1", UnityMessages.await("yuniToken").get(1));
    }

    @Test
    public void userCentreErrorsReachTheFailName() throws Exception {
        // A non-zero code in a 200 reply reaches loginFail with that code, the kind and the reply
        // JSON, and leaves no token stored.
        server.answer("/login", 200, "{\"code\":1009,\"msg\":\"banned\"}");
        GZLoginUnity.loginGuest("");
        List<String> fail = UnityMessages.await("loginFail");
        assertEquals(Arrays.asList("1009", "5"), fail.subList(0, 2));
        assertEquals("banned", new JSONObject(fail.get(2)).getString("msg"));
        assertNull(GZLoginUnity.getToken());

        UnityMessages.clear();
        // A reply that is not JSON gives 30002 with the parse-failure message.
        server.answer("/login", 200, "<html>busy</html>");
        GZLoginUnity.loginGuest("");
        assertEquals(Arrays.asList("30002", "5", "用户中心返回内容不是Json, 解析失败。"), UnityMessages.await("loginFail"));

        UnityMessages.clear();
        // An HTTP 500 gives 30002 with the network message.
        server.answer("/login", 500, "");
        GZLoginUnity.loginGuest("");
        assertEquals(Arrays.asList("30002", "5", "联网失败"), UnityMessages.await("loginFail"));

        UnityMessages.clear();
        // A 403 gives 30003 instead, with the same network message.
        server.answer("/login", 403, "");
        GZLoginUnity.loginGuest("");
        assertEquals(Arrays.asList("30003", "5", "联网失败"), UnityMessages.await("loginFail"));
    }
}

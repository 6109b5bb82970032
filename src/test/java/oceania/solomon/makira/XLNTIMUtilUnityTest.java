/*
 * Tests fetching an IM signature through the Unity bridge from a loopback server registered as the
 * signing URL. The stub server decrypts each request with the key's MD5 digest, answers with an
 * ErrorCode and a Sign built from the request's AppID and UserID, and encrypts the reply the same
 * way. A matching Sign therefore shows that both directions use the shared key. Success passes the
 * Sign to the first callback; a non-zero code or a missing Sign sends a numeric error string to
 * the second.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import testsupport.LoopbackServer;
import testsupport.UnityMessages;

/** The IM signature from the game's server, whose bodies go both ways AES-encrypted with the key's MD5. */
@RunWith(RobolectricTestRunner.class)
public class XLNTIMUtilUnityTest {
    /**
     * The MD5 digest of the key text, used for both encryption and decryption below.
     */
    private static final byte[] KEY = XLNUtil.encryptMD5("YOUR_CONNECTION_KEY".getBytes());

    private LoopbackServer server;

    @Before
    public void start() throws Exception {
        UnityMessages.clear();
        XLNUnityAndroidLib.registerActivity(Robolectric.buildActivity(Activity.class).setup().get());
        server = new LoopbackServer();
        XLNTIMUtilUnity.registerWithUrl(server.url("/Sign.php"));
    }

    @After
    public void stop() {
        server.close();
    }

    /** Answers each request, read as the server reads it, with the reply this builds from its body. */
    private void serve(int errorCode) {
        server.handle("/Sign.php", request -> {
            JSONObject body = new JSONObject(new String(XLNUtil.decryptAES(request.body, KEY)));
            JSONObject reply = new JSONObject().put("ErrorCode", errorCode)
                    .put("Sign", "sig:" + body.getString("AppID") + ":" + body.getString("UserID"));
            return new LoopbackServer.Reply(200, XLNUtil.encryptAES(reply.toString().getBytes(), KEY));
        });
    }

    @Test
    public void signatureComesFromTheServer() {
        serve(0);
        XLNTIMUtilUnity.getSigWithAppId("1400000001", "ann", "gotSig", "sigFailed");
        assertEquals(Collections.singletonList("sig:1400000001:ann"), UnityMessages.await("gotSig"));
    }

    @Test
    public void serverErrorGivesItsCode() {
        serve(3);
        XLNTIMUtilUnity.getSigWithAppId("1400000001", "ann", "gotSig", "sigFailed");
        // Server ErrorCode 3 arrives as "50002", so the bridge reports its own code rather than
        // the server's.
        assertEquals(Collections.singletonList("50002"), UnityMessages.await("sigFailed"));
    }

    @Test
    public void replyWithoutSignatureGivesAnError() {
        server.handle("/Sign.php", request -> new LoopbackServer.Reply(200,
                XLNUtil.encryptAES(new JSONObject().put("ErrorCode", 0).toString().getBytes(), KEY)));
        XLNTIMUtilUnity.getSigWithAppId("1400000001", "ann", "gotSig", "sigFailed");
        assertEquals(Collections.singletonList("50001"), UnityMessages.await("sigFailed"));
    }
}

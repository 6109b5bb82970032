/*
 * Tests how XLNAgoraUtilUnity fetches a channel token from the configured URL and reports it to
 * Unity, with a LoopbackServer created before and closed after each test. Request and reply bodies
 * are AES-encrypted with the same key string through LoopbackServer.aes, so a handler decrypts,
 * answers and encrypts back. Success carries the token, and each failure kind carries its own
 * code.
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

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.crypto.Cipher;

import testsupport.LoopbackServer;
import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class XLNAgoraUtilTest {

    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        XLNUnityAndroidLib.registerActivity(Robolectric.buildActivity(Activity.class).setup().get());
        UnityMessages.clear();
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void channelTokenComesFromTheServer() throws Exception {
        // Echoes the decrypted AppID, ChannelName, UserID and Role joined by slashes as the token,
        // so the expected "agora-app/room-8/user-3/1" shows every field was sent; ErrorCode "0"
        // marks success.
        server.handle("/token", request -> {
            JSONObject asked = new JSONObject(new String(LoopbackServer.aes(Cipher.DECRYPT_MODE, request.body, "CONNECTION_SECRET_PLACEHOLDER"), StandardCharsets.UTF_8));
            String answer = new JSONObject().put("ErrorCode", "0")
                    .put("ChannelToken", asked.getString("AppID") + "/" + asked.getString("ChannelName") + "/"
                            + asked.getString("UserID") + "/" + asked.getInt("Role")).toString();
            return new LoopbackServer.Reply(200, LoopbackServer.aes(Cipher.ENCRYPT_MODE, answer.getBytes(StandardCharsets.UTF_8), "CONNECTION_SECRET_PLACEHOLDER"));
        });
        XLNAgoraUtilUnity.initWithAppId("agora-app", server.url("/token"));

        // Role 1, then the Unity callback names for success and failure.
        XLNAgoraUtilUnity.getChannelTokenWithChannelName("room-8", "user-3", 1, "tokenOk", "tokenFail");

        assertEquals(Collections.singletonList("agora-app/room-8/user-3/1"), UnityMessages.await("tokenOk"));
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        // A readable reply with a nonzero ErrorCode ("7") gives 50002, not the server's own code.
        server.handle("/refused", request -> new LoopbackServer.Reply(200,
                LoopbackServer.aes(Cipher.ENCRYPT_MODE, "{\"ErrorCode\":\"7\"}".getBytes(StandardCharsets.UTF_8), "CONNECTION_SECRET_PLACEHOLDER")));
        // An HTTP 500 reply gives 30002.
        server.answer("/broken", 500, "");

        XLNAgoraUtilUnity.initWithAppId("agora-app", server.url("/refused"));
        XLNAgoraUtilUnity.getChannelTokenWithChannelName("room-8", "user-3", 1, "tokenOk", "refused");
        assertEquals(Collections.singletonList("50002"), UnityMessages.await("refused"));

        XLNAgoraUtilUnity.initWithAppId("agora-app", server.url("/broken"));
        XLNAgoraUtilUnity.getChannelTokenWithChannelName("room-8", "user-3", 1, "tokenOk", "broken");
        assertEquals(Collections.singletonList("30002"), UnityMessages.await("broken"));

        // Nothing answers on loopback port 1 here, so the connection fails and gives 30001.
        XLNAgoraUtilUnity.initWithAppId("agora-app", "http://127.0.0.1:1/token");
        XLNAgoraUtilUnity.getChannelTokenWithChannelName("room-8", "user-3", 1, "tokenOk", "unreachable");
        assertEquals(Collections.singletonList("30001"), UnityMessages.await("unreachable"));
    }
}

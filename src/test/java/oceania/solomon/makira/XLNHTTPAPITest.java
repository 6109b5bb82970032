/*
 * Tests XLNHTTPAPI's login and API calls against a LoopbackServer whose replies are AES-encrypted
 * under a given key. A login request and its reply are encrypted with LOGIN_KEY. The APIToken in a
 * successful login reply becomes the key for later callWithUrl requests and replies. Each call
 * reports to its delegate with data and an error code, and answerOf turns that asynchronous
 * callback into a return value.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.crypto.Cipher;

import testsupport.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class XLNHTTPAPITest {

    /** The key loginWithUrl encrypts with, built up the same way. */
    private static final String LOGIN_KEY = "," + "X5" + ";k" + '+' + "$" + 'g' + "bdob" + "|" + "z";

    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        XLNUnityAndroidLib.registerActivity(Robolectric.buildActivity(Activity.class).setup().get());
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void answerEncrypted(String path, String key, String answer) {
        // Every request to the path gets status 200 and the answer encrypted under the key.
        server.handle(path, request -> new LoopbackServer.Reply(200,
                LoopbackServer.aes(Cipher.ENCRYPT_MODE, answer.getBytes(StandardCharsets.UTF_8), key)));
    }

    private static String decrypt(LoopbackServer.Request request, String key) throws Exception {
        return new String(LoopbackServer.aes(Cipher.DECRYPT_MODE, request.body, key), StandardCharsets.UTF_8);
    }

    /** Runs a call and waits for its delegate's answer: {data, errorCode}. */
    private static Object[] answerOf(Consumer<XLNHTTPAPIDelegate> call) throws Exception {
        List<Object[]> answers = new ArrayList<>();
        call.accept((data, errorCode) -> answers.add(new Object[]{data, errorCode}));
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.get(0);
    }

    @Test
    public void loginStoresTheTokenThatCallsAreSentWith() throws Exception {
        answerEncrypted("/login", LOGIN_KEY, "{\"ErrorCode\":0,\"APIToken\":\"token-51\"}");
        answerEncrypted("/api", "token-51", "{\"Coins\":120}");

        Object[] login = answerOf(delegate -> XLNHTTPAPI.sharedInstance().loginWithUrl(server.url("/login"), delegate));

        // A successful login hands the delegate null data and error code 0.
        assertNull(login[0]);
        assertEquals(0, login[1]);
        JSONObject sent = new JSONObject(decrypt(server.take(), LOGIN_KEY));
        assertEquals(XLNDevice.getSavedUUID(), sent.getString("UUID"));
        assertEquals(1, sent.getInt("DeviceType"));

        Object[] call = answerOf(delegate -> XLNHTTPAPI.sharedInstance().callWithUrl(server.url("/api"), "{\"Op\":\"coins\"}", delegate));

        assertEquals("{\"Coins\":120}", call[0]);
        assertEquals(0, call[1]);
        // Decrypting the call's body with "token-51" only works if the token from the login reply
        // was stored and used as the key.
        assertEquals("coins", new JSONObject(decrypt(server.take(), "token-51")).getString("Op"));
    }

    @Test
    public void loginErrorsAreMappedAndKeepTheToken() throws Exception {
        // The preset token has to survive the failed logins below, which the check on
        // getSecretToken confirms.
        XLNHTTPAPI.sharedInstance().setSecretToken("token-kept");
        answerEncrypted("/login", LOGIN_KEY, "{\"ErrorCode\":1002}");
        server.answer("/forbidden", 403, "");

        // Login reply codes are mapped: ErrorCode 1002 gives 90001, 1008 gives 90002, and a body
        // that is not JSON gives 30002.
        assertEquals(90001, answerOf(delegate -> XLNHTTPAPI.sharedInstance().loginWithUrl(server.url("/login"), delegate))[1]);
        answerEncrypted("/login", LOGIN_KEY, "{\"ErrorCode\":1008}");
        assertEquals(90002, answerOf(delegate -> XLNHTTPAPI.sharedInstance().loginWithUrl(server.url("/login"), delegate))[1]);
        answerEncrypted("/login", LOGIN_KEY, "not json");
        assertEquals(30002, answerOf(delegate -> XLNHTTPAPI.sharedInstance().loginWithUrl(server.url("/login"), delegate))[1]);
        assertEquals("token-kept", XLNHTTPAPI.sharedInstance().getSecretToken());

        // An HTTP 403 on callWithUrl gives 30003.
        assertEquals(30003, answerOf(delegate -> XLNHTTPAPI.sharedInstance().callWithUrl(server.url("/forbidden"), "{}", delegate))[1]);
    }
}

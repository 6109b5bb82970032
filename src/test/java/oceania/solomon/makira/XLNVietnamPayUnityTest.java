/*
 * Tests card payment through the Unity bridge, running three rounds against one loopback server.
 * The request body is AES-encrypted with the shared secret and carries AppID, ServiceProvider,
 * Serial, Pin and ExtraData. When the encrypted reply has ErrorCode 0, its ExtraData goes to the
 * success callback; a non-zero code goes to the error callback. An empty app id is rejected with
 * 40001.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.LoopbackServer;
import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class XLNVietnamPayUnityTest {

    @Test
    public void cardPaySendsTheCardEncryptedAndReportsTheAnswer() throws Exception {
        XLNUnityAndroidLib.registerActivity(Robolectric.buildActivity(Activity.class).setup().get());
        UnityMessages.clear();
        try (LoopbackServer server = new LoopbackServer()) {
            server.handle("/card", request -> new LoopbackServer.Reply(200,
                    LoopbackServer.aes(Cipher.ENCRYPT_MODE, "{\"ErrorCode\":0,\"ExtraData\":\"gems+10\"}".getBytes(StandardCharsets.UTF_8), "YOUR_VIETNAM_PAY_SECRET_KEY")));
            XLNVietnamPay.sharedInstance().initWithAppId("vn7", server.url("/card"));

            // Arguments are the provider code, card serial, pin, the order's extra data, then the
            // success and error callback names.
            XLNVietnamPayUnity.payWithServiceProviderCode("VTT", "1000123", "9988776", "order-7", "cbCardOk", "cbCardErr");

            assertEquals(Collections.singletonList("gems+10"), UnityMessages.await("cbCardOk"));
            // Decrypting the recorded body with the same secret checks that the client encrypted
            // with it.
            JSONObject sent = new JSONObject(new String(LoopbackServer.aes(Cipher.DECRYPT_MODE, server.take().body, "YOUR_VIETNAM_PAY_SECRET_KEY"), StandardCharsets.UTF_8));
            assertEquals("vn7", sent.getString("AppID"));
            assertEquals("VTT", sent.getString("ServiceProvider"));
            assertEquals("1000123", sent.getString("Serial"));
            assertEquals("9988776", sent.getString("Pin"));
            assertEquals("order-7", sent.getString("ExtraData"));

            // the server's error code n reaches Unity as 40000 + n
            server.handle("/card", request -> new LoopbackServer.Reply(200,
                    LoopbackServer.aes(Cipher.ENCRYPT_MODE, "{\"ErrorCode\":3}".getBytes(StandardCharsets.UTF_8), "YOUR_VIETNAM_PAY_SECRET_KEY")));
            XLNVietnamPayUnity.payWithServiceProviderCode("VTT", "1000124", "9988777", "order-8", "cbCardOk", "cbCardErr");
            assertEquals(Collections.singletonList("40003"), UnityMessages.await("cbCardErr"));

            // without an app id nothing is sent
            UnityMessages.clear();
            XLNVietnamPay.sharedInstance().initWithAppId("", server.url("/card"));
            XLNVietnamPayUnity.payWithServiceProviderCode("VTT", "1000125", "9988778", "order-9", "cbCardOk", "cbCardErr");
            assertEquals(Collections.singletonList("40001"), UnityMessages.await("cbCardErr"));
            // Removes the second round's request, so the null from poll shows the third call sent
            // nothing.
            server.take();
            assertEquals(null, server.poll());
        }
    }
}

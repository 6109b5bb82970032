/*
 * Tests upload, download and delete of media files through XLNMediaFileUtilUnity against a
 * LoopbackServer, plus their error codes. initWithAppId binds the app id and the server's base
 * URL. Each request carries AppID, Expires and a Signature in its query, which the tests recompute
 * with sign. Success messages carry the media id and URL. Failure messages carry the code,
 * preceded by the media id for download and delete.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import testsupport.LoopbackServer;
import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class XLNMediaFileUtilTest {

    private Activity activity;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNUnityAndroidLib.registerActivity(activity);
        UnityMessages.clear();
        server = new LoopbackServer();
        // The base URL is the server root; the service paths answered in the tests hang under it.
        XLNMediaFileUtilUnity.initWithAppId("media-app", server.url(""));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void mediaFileIsUploadedDownloadedAndDeleted() throws Exception {
        byte[] picture = {1, 2, 3, 4, 5};
        File file = new File(activity.getCacheDir(), "shot.png");
        Files.write(file.toPath(), picture);
        server.answer("/aliyun_file_manager/service/Upload.php", 200,
                "{\"ErrorCode\":\"0\",\"MediaID\":\"m-77\",\"URL\":\"http://files/m-77.png\"}");
        server.answer("/aliyun_file_manager/service/Download.php", 200, "{\"ErrorCode\":\"0\",\"URL\":\"http://files/m-77.png\"}");
        server.answer("/aliyun_file_manager/service/Delete.php", 200, "{\"ErrorCode\":\"0\"}");

        XLNMediaFileUtilUnity.uploadMediaFile(file.getPath(), "png", "upOk", "upErr");

        assertEquals(Arrays.asList("m-77", "http://files/m-77.png"), UnityMessages.await("upOk"));
        LoopbackServer.Request upload = server.take();
        // The upload body is the file's raw bytes.
        assertArrayEquals(picture, upload.body);
        Map<String, String> query = query(upload);
        assertEquals("media-app", query.get("AppID"));
        assertEquals("png", query.get("FileType"));
        // The upload signs POST with the file's MD5 hex as the subject. Expires is read back from
        // the query, because the code under test chooses it.
        assertEquals(sign("POST", "media-app", md5Hex(picture), query.get("Expires")), query.get("Signature"));

        XLNMediaFileUtilUnity.downloadMediaFile("m-77", "png", "downOk", "downErr");

        assertEquals(Arrays.asList("m-77", "http://files/m-77.png"), UnityMessages.await("downOk"));
        query = query(server.take());
        assertEquals("m-77", query.get("MediaID"));
        // Download signs GET with the media id as the subject, and so does delete below.
        assertEquals(sign("GET", "media-app", "m-77", query.get("Expires")), query.get("Signature"));

        XLNMediaFileUtilUnity.deleteMediaFile("m-77", "png", "delOk", "delErr");

        assertEquals(Collections.singletonList("m-77"), UnityMessages.await("delOk"));
        query = query(server.take());
        assertEquals(sign("GET", "media-app", "m-77", query.get("Expires")), query.get("Signature"));
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        server.answer("/aliyun_file_manager/service/Download.php", 200, "{\"ErrorCode\":\"3\"}");
        server.answer("/aliyun_file_manager/service/Delete.php", 500, "");

        XLNMediaFileUtilUnity.uploadMediaFile(new File(activity.getCacheDir(), "none.png").getPath(), "png", "upOk", "upErr");
        XLNMediaFileUtilUnity.downloadMediaFile("m-1", "png", "downOk", "downErr");
        XLNMediaFileUtilUnity.deleteMediaFile("m-2", "png", "delOk", "delErr");

        // A file that does not exist gives 81002 with no media id. Download's ErrorCode "3" gives
        // 50001, and delete's HTTP 500 gives 30002.
        assertEquals(Collections.singletonList("81002"), UnityMessages.await("upErr"));
        assertEquals(Arrays.asList("m-1", "50001"), UnityMessages.await("downErr"));
        assertEquals(Arrays.asList("m-2", "30002"), UnityMessages.await("delErr"));

        // With an empty app id, delete is refused with 81001.
        XLNMediaFileUtilUnity.initWithAppId("", server.url(""));
        XLNMediaFileUtilUnity.deleteMediaFile("m-3", "png", "delOk", "delErr3");
        assertEquals(Arrays.asList("m-3", "81001"), UnityMessages.await("delErr3"));
    }

    @Test
    public void repliesLackingTheirFieldsFailWith50001() throws Exception {
        File file = new File(activity.getCacheDir(), "shot.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        server.answer("/aliyun_file_manager/service/Upload.php", 200, "{\"ErrorCode\":\"0\"}");
        server.answer("/aliyun_file_manager/service/Download.php", 200, "{\"ErrorCode\":\"0\"}");
        // Replies with no MediaID or URL, or that are not JSON, all give 50001, and upload never
        // reports success.
        server.answer("/aliyun_file_manager/service/Delete.php", 200, "Service busy");

        XLNMediaFileUtilUnity.uploadMediaFile(file.getPath(), "png", "upOk", "upErr");
        XLNMediaFileUtilUnity.downloadMediaFile("m-1", "png", "downOk", "downErr");
        XLNMediaFileUtilUnity.deleteMediaFile("m-2", "png", "delOk", "delErr");

        assertEquals(Collections.singletonList("50001"), UnityMessages.await("upErr"));
        assertEquals(Arrays.asList("m-1", "50001"), UnityMessages.await("downErr"));
        assertEquals(Arrays.asList("m-2", "50001"), UnityMessages.await("delErr"));
        assertTrue(UnityMessages.all("upOk").isEmpty());
    }

    /** The query parameters of a request, decoded. */
    static Map<String, String> query(LoopbackServer.Request request) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Each pair is split at its first '='. Only the value is URL-decoded, and a repeated key
        // keeps its last value.
        for (String pair : request.query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    static String md5Hex(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // %02x renders a negative byte as its unsigned value, so the result is always 32
            // lowercase hex characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The signature the file server expects: HMAC-SHA1 keyed with the app id's MD5, as hex, in Base64. */
    static String sign(String method, String appId, String subject, String expires) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        // The HMAC key is the UTF-8 text of MD5(appId) as hex, not the raw digest bytes.
        mac.init(new SecretKeySpec(md5Hex(appId.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        // The signed text is method, app id, subject and expires joined by newlines, e.g.
        // "GET\nmedia-app\nm-77\n" followed by Expires.
        for (byte b : mac.doFinal((method + "\n" + appId + "\n" + subject + "\n" + expires).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        // The Base64 encodes the 40-character hex text of the MAC, not its raw bytes, so the
        // signature is 56 characters long.
        return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
    }
}

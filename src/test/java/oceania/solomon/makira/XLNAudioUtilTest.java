package oceania.solomon.makira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import testsupport.LoopbackServer;
import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = XLNAudioUtilTest.WritingMediaRecorder.class)
public class XLNAudioUtilTest {

    /** A recorder that, like the device's, leaves the recorded sound in its output file. */
    @Implements(MediaRecorder.class)
    public static class WritingMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), "#!AMR\n recorded".getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Activity activity;
    private File audioDir;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNUnityAndroidLib.registerActivity(activity);
        UnityMessages.clear();
        XLNAudioUtilUnity.cleanCache();
        audioDir = new File(activity.getFilesDir(), "XLNAudio");
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void recordingIsKeptAndPlayedToItsEnd() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        XLNAudioUtilUnity.startRecord("recOver", "recFail", "recAuto");
        Thread.sleep(1100);
        XLNAudioUtilUnity.stopRecord();

        String localId = UnityMessages.await("recOver").get(0);
        File recorded = new File(audioDir, localId + ".amr");
        assertTrue(recorded.length() > 0);

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(800, 0));
        XLNAudioUtilUnity.playVoice("playEnd", "playFail", localId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.emptyList(), UnityMessages.await("playEnd"));
        assertTrue(UnityMessages.all("playFail").isEmpty());
    }

    @Test
    public void recordingUnderOneSecondFailsAndIsDropped() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        XLNAudioUtilUnity.startRecord("recOver", "recFail", "recAuto");
        XLNAudioUtilUnity.stopRecord();

        assertEquals(Collections.singletonList("80003"), UnityMessages.await("recFail"));
        assertEquals(0, audioDir.list().length);
    }

    @Test
    public void refusedMicrophoneFailsWith80007() {
        XLNAudioUtilUnity.startRecord("recOver", "recFail", "recAuto");

        assertEquals(10088, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The host activity hands the user's answer on.
        XLNAudioUtil.sharedInstance().onRequestPermissionsResult(10088,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(Collections.singletonList("80007"), UnityMessages.await("recFail"));
        // The game can then send the player to the app's settings.
        XLNAudioUtilUnity.goSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void voiceIsUploadedDownloadedAndCleanedAway() throws Exception {
        byte[] voice = "#!AMR\n hello".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(audioDir, "local-1.amr").toPath(), voice);
        server.answer("/voice/up", 200, "{\"ErrorCode\":\"0\",\"ServerID\":\"srv-9\"}");
        server.answer("/voice/down", 200, "downloaded voice");
        XLNAudioUtilUnity.initWithAppId("media-app");
        XLNAudioUtilUnity.setUploadUrl(server.url("/voice/up"));
        XLNAudioUtilUnity.setDownloadUrl(server.url("/voice/down"));

        XLNAudioUtilUnity.uploadVoice("upOver", "upFail", "local-1", true);

        assertEquals(Arrays.asList("local-1", "srv-9"), UnityMessages.await("upOver"));
        LoopbackServer.Request upload = server.take();
        assertArrayEquals(voice, upload.body);
        Map<String, String> query = XLNMediaFileUtilTest.query(upload);
        assertEquals("1", query.get("IsChange"));
        assertEquals(XLNMediaFileUtilTest.sign("POST", "media-app", XLNMediaFileUtilTest.md5Hex(voice), query.get("Expires")),
                query.get("Signature"));

        XLNAudioUtilUnity.downloadVoice("downOver", "downFail", "srv-9");

        List<String> downloaded = UnityMessages.await("downOver");
        assertEquals("srv-9", downloaded.get(1));
        query = XLNMediaFileUtilTest.query(server.take());
        assertEquals(XLNMediaFileUtilTest.sign("GET", "media-app", "srv-9", query.get("Expires")), query.get("Signature"));
        File saved = new File(audioDir, downloaded.get(0) + ".amr");
        assertEquals("downloaded voice", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        XLNAudioUtilUnity.cleanCache();

        assertFalse(saved.exists());
        XLNAudioUtilUnity.playVoice("playEnd", "playFail", downloaded.get(0));
        assertEquals(Collections.singletonList("80002"), UnityMessages.await("playFail"));
    }
}

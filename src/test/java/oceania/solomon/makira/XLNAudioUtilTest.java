/*
 * Tests the voice helper under Robolectric: recording with the microphone, playback through
 * ShadowMediaPlayer, upload and download against a LoopbackServer, and the Unity messages and
 * error codes each path sends. Recordings and clips live as <localId>.amr in the XLNAudio folder
 * under the app's files dir, and cleanCache runs before each test to remove stored voice files.
 * WritingMediaRecorder replaces Robolectric's recorder shadow, so a stopped recording leaves bytes
 * on disk and stop can be made to throw. Playback lengths come from media info registered per file
 * path.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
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
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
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
        /**
         * Makes stop throw, for the release path; it is static, so setUp resets it.
         */
        static boolean stopFails;
        /**
         * The recorder most recently started, so a test can fire its error listener and read its
         * state.
         */
        static WritingMediaRecorder last;

        @Implementation
        @Override
        protected void start() {
            super.start();
            last = this;
        }

        @Implementation
        @Override
        protected void stop() {
            if (stopFails) {
                throw new RuntimeException("stop failed");
            }
            // Written after super.stop so the file the library keeps has content, which the
            // kept-recording test checks through its length.
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), "#!AMR\n recorded".getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Wrapped unchecked because stop() declares no checked exception.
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
        // Removes voice files from earlier tests so the folder count checked later starts at zero.
        XLNAudioUtilUnity.cleanCache();
        audioDir = new File(activity.getFilesDir(), "XLNAudio");
        server = new LoopbackServer();
        WritingMediaRecorder.stopFails = false;
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void recordingIsKeptAndPlayedToItsEnd() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        XLNAudioUtilUnity.startRecord("recOver", "recFail", "recAuto");
        // A real wall-clock wait of over one second; a shorter recording is rejected with 80003,
        // as the next test shows.
        Thread.sleep(1100);
        XLNAudioUtilUnity.stopRecord();

        // recOver's first argument is the local id that names the .amr file.
        String localId = UnityMessages.await("recOver").get(0);
        File recorded = new File(audioDir, localId + ".amr");
        assertTrue(recorded.length() > 0);

        // Gives the player an 800 ms length for the recorded file so it can prepare and finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(800, 0));
        XLNAudioUtilUnity.playVoice("playEnd", "playFail", localId);
        // One simulated second passes the 800 ms, so completion fires and playEnd arrives with no
        // arguments.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.emptyList(), UnityMessages.await("playEnd"));
        assertTrue(UnityMessages.all("playFail").isEmpty());
    }

    @Test
    public void recordingUnderOneSecondFailsAndIsDropped() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        XLNAudioUtilUnity.startRecord("recOver", "recFail", "recAuto");
        // Stopping at once gives 80003 and leaves no file behind.
        XLNAudioUtilUnity.stopRecord();

        assertEquals(Collections.singletonList("80003"), UnityMessages.await("recFail"));
        assertEquals(0, audioDir.list().length);
    }

    @Test
    public void failedRecorderIsReleased() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Stop throws from here on, in both halves of this test.
        WritingMediaRecorder.stopFails = true;

        XLNAudioUtilUnity.startRecord("recOver", "recFail", "recAuto");
        // A recorder error during recording gives 80005, and the recorder ends released.
        WritingMediaRecorder.last.getErrorListener().onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        assertEquals(Collections.singletonList("80005"), UnityMessages.await("recFail"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, WritingMediaRecorder.last.getState());

        // Let go at once: the recorder has nothing yet and its stop fails.
        XLNAudioUtilUnity.startRecord("recOver", "recFail2", "recAuto");
        // Even though stop throws, this still reports 80003 and releases the recorder.
        XLNAudioUtilUnity.stopRecord();
        assertEquals(Collections.singletonList("80003"), UnityMessages.await("recFail2"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, WritingMediaRecorder.last.getState());
    }

    @Test
    public void playbackLeavesTheAlarmVolume() throws Exception {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Alarm at 6 and music at 2 start apart, so any change playback makes to the alarm stream
        // shows in the final check.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 6, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        clip("clip", 800);

        XLNAudioUtilUnity.playVoice("playEnd", "playFail", "clip");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Collections.emptyList(), UnityMessages.await("playEnd"));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void corruptClipFailsWith80006() throws Exception {
        // ShadowMediaPlayer throws IOException when this source is set, which the library reports
        // as 80006.
        ShadowMediaPlayer.addException(clip("broken", 800), new IOException("corrupt"));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Captures each player as it is created so its final state can be read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        XLNAudioUtilUnity.playVoice("playEnd", "playFail", "broken");

        assertEquals(Collections.singletonList("80006"), UnityMessages.await("playFail"));
        // The failed player is released (END).
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void voiceDurationReleasesItsPlayer() throws Exception {
        clip("clip", 3500);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // 3500 ms is reported as 3.5 seconds, exact with zero tolerance, and the player used to
        // measure it is released.
        assertEquals(3.5f, XLNAudioUtil.sharedInstance().getVoiceDuration("clip"), 0f);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /** A stored clip of this length, as the player will read it. */
    private DataSource clip(String localId, int millis) throws Exception {
        // Named <localId>.amr in audioDir, where playVoice and getVoiceDuration look up a local
        // id.
        File clip = new File(audioDir, localId + ".amr");
        Files.write(clip.toPath(), "#!AMR\n clip".getBytes(StandardCharsets.UTF_8));
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
        return source;
    }

    @Test
    public void refusedMicrophoneFailsWith80007() {
        // No RECORD_AUDIO grant here, so startRecord asks for it with request code 10088.
        XLNAudioUtilUnity.startRecord("recOver", "recFail", "recAuto");

        assertEquals(10088, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The host activity hands the user's answer on.
        XLNAudioUtil.sharedInstance().onRequestPermissionsResult(10088,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});

        // A denial gives 80007.
        assertEquals(Collections.singletonList("80007"), UnityMessages.await("recFail"));
        // The game can then send the player to the app's settings.
        XLNAudioUtilUnity.goSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's details page through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void voiceIsUploadedDownloadedAndCleanedAway() throws Exception {
        byte[] voice = "#!AMR\n hello".getBytes(StandardCharsets.UTF_8);
        // Stored as if recorded, under local id local-1.
        Files.write(new File(audioDir, "local-1.amr").toPath(), voice);
        // The upload reply carries ErrorCode "0" and the server id srv-9.
        server.answer("/voice/up", 200, "{\"ErrorCode\":\"0\",\"ServerID\":\"srv-9\"}");
        server.answer("/voice/down", 200, "downloaded voice");
        // The app id feeds the request signatures checked below.
        XLNAudioUtilUnity.initWithAppId("media-app");
        XLNAudioUtilUnity.setUploadUrl(server.url("/voice/up"));
        XLNAudioUtilUnity.setDownloadUrl(server.url("/voice/down"));

        // The true flag shows up as IsChange=1 on the upload query.
        XLNAudioUtilUnity.uploadVoice("upOver", "upFail", "local-1", true);

        // upOver carries the local id, then the server id.
        assertEquals(Arrays.asList("local-1", "srv-9"), UnityMessages.await("upOver"));
        LoopbackServer.Request upload = server.take();
        // The upload body is the raw file bytes.
        assertArrayEquals(voice, upload.body);
        Map<String, String> query = XLNMediaFileUtilTest.query(upload);
        assertEquals("1", query.get("IsChange"));
        // Signed over method, app id, MD5 hex of the body and the Expires value from the same
        // query, computed by the media file test's helper.
        assertEquals(XLNMediaFileUtilTest.sign("POST", "media-app", XLNMediaFileUtilTest.md5Hex(voice), query.get("Expires")),
                query.get("Signature"));

        XLNAudioUtilUnity.downloadVoice("downOver", "downFail", "srv-9");

        // downOver carries a new local id, then the server id.
        List<String> downloaded = UnityMessages.await("downOver");
        assertEquals("srv-9", downloaded.get(1));
        query = XLNMediaFileUtilTest.query(server.take());
        // GET signatures cover the server id in place of a body hash.
        assertEquals(XLNMediaFileUtilTest.sign("GET", "media-app", "srv-9", query.get("Expires")), query.get("Signature"));
        // The download is stored under the new local id with the server's bytes.
        File saved = new File(audioDir, downloaded.get(0) + ".amr");
        assertEquals("downloaded voice", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        XLNAudioUtilUnity.cleanCache();

        // cleanCache removes downloaded files too, so playing one afterwards gives 80002.
        assertFalse(saved.exists());
        XLNAudioUtilUnity.playVoice("playEnd", "playFail", downloaded.get(0));
        assertEquals(Collections.singletonList("80002"), UnityMessages.await("playFail"));
    }
}

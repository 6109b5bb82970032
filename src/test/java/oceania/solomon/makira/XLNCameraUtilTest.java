/*
 * Tests the camera capture path behind XLNCameraUtilUnity.cameraCapture under Robolectric: the
 * capture intent it starts, the scaled picture it reports, and its error codes for a missing
 * permission and a cancelled capture. Each test registers a fresh activity with the library and
 * clears the recorded Unity messages. The test then plays the camera app's part by writing a JPEG
 * to the intent's output URI. It plays the host activity's part by forwarding the result with
 * request code 144 to the shared helper. MediaProvider, registered under the media store
 * authority, answers the framework's call when the output file is scanned.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class XLNCameraUtilTest {

    /** The device's media provider, as far as the framework's scan of a camera's output file needs it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Returns a bundle holding, under EXTRA_STREAM, a file URI built from the path passed as
         * arg. The method name and extras are not looked at.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        // Registered under MediaStore.AUTHORITY, so calls the code makes to the media store
        // resolve to MediaProvider instead of failing to find a provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The library starts intents and requests permissions from this activity, and clearing the
        // messages keeps await from seeing anything left by an earlier test.
        XLNUnityAndroidLib.registerActivity(activity);
        UnityMessages.clear();
    }

    @Test
    public void capturedPictureComesBackScaledTo600Wide() throws Exception {
        // Both permissions are granted up front. Without them the capture takes the permission
        // path instead, as missingPermissionIsAskedForAndGives110002 shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        XLNCameraUtilUnity.cameraCapture("shot", "shotError");

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 144 is the request code the helper starts the camera with, and the same code has to be
        // passed back to onActivityResult below.
        assertEquals(144, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The camera app writes its photo where the intent says.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            // A 1200 by 1600 photo is expected back at 600 by 800: the width is brought to 600 and
            // the height kept in proportion, 1600 * 600 / 1200 = 800.
            Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The host activity hands the result on.
        XLNCameraUtil.sharedInstance().onActivityResult(144, Activity.RESULT_OK, null);

        // The picture arrives as the first parameter of the "shot" message, as Base64 of a JPEG.
        byte[] jpeg = Base64.decode(UnityMessages.await("shot").get(0), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(600, picture.getWidth());
        assertEquals(800, picture.getHeight());
        assertTrue(UnityMessages.all("shotError").isEmpty());
    }

    @Test
    public void missingPermissionIsAskedForAndGives110002() {
        // No permission is granted here, so the call reports 110002 on the error callback and asks
        // for the camera permission.
        XLNCameraUtilUnity.cameraCapture("shot", "shotError");

        assertEquals(Collections.singletonList("110002"), UnityMessages.await("shotError"));
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.CAMERA));
    }

    @Test
    public void cancelledCaptureGives110001() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XLNCameraUtilUnity.cameraCapture("shot", "shotError");

        // A cancelled result with no data intent gives 110001 on the error callback.
        XLNCameraUtil.sharedInstance().onActivityResult(144, Activity.RESULT_CANCELED, null);

        assertEquals(Collections.singletonList("110001"), UnityMessages.await("shotError"));
    }

    @Test
    public void resultForwardedAfterARestartDoesNotCrash() {
        // A restarted process has a fresh helper that started no capture.
        ReflectionHelpers.setStaticField(XLNCameraUtil.class, "instance", null);

        // Clearing the static "instance" field makes sharedInstance build a new helper. The test
        // passes as long as forwarding a result to it throws nothing.
        XLNCameraUtil.sharedInstance().onActivityResult(144, Activity.RESULT_OK, null);
    }
}

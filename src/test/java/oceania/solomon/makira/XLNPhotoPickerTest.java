/*
 * Checks the photo picker bridge under Robolectric. Opening the picker starts the picker activity
 * for a result, and the test then plays the host activity by passing a result to the shared picker
 * instance. A picked image comes back to Unity as Base64 JPEG text scaled to 600 pixels wide. A
 * cancel, or a file that will not decode, sends the cancel callback with no arguments. Each test
 * registers a fresh activity and clears recorded Unity messages first, so messages from one test
 * never satisfy another's await.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import me.iwf.photopicker.PhotoPickerActivity;
import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class XLNPhotoPickerTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can start activities
        // for a result and has a cache dir to write to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNUnityAndroidLib.registerActivity(activity);
        UnityMessages.clear();
    }

    @Test
    public void pickedPhotoComesBackScaledTo600Wide() throws Exception {
        File photo = new File(activity.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 1200x900 source has a 4:3 ratio, so a result 600 wide must be 600*900/1200 = 450
            // high.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        XLNPhotoPickerUnity.openPhotoPicker("picked", "pickCancelled");

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The result is matched by request code 233, and the same code is handed back below;
        // changing one means changing both.
        assertEquals(233, started.requestCode);
        assertEquals(PhotoPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The host activity hands the picker's result on.
        ArrayList<String> selected = new ArrayList<>(Collections.singletonList(photo.getPath()));
        // "SELECTED_PHOTOS" is the extra that the picked paths are read from.
        XLNPhotoPicker.sharedInstance().onActivityResult(233, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", selected));

        // await returns the named callback's arguments; the first one is the Base64 text of the
        // JPEG bytes.
        byte[] jpeg = Base64.decode(UnityMessages.await("picked").get(0), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(600, picture.getWidth());
        assertEquals(450, picture.getHeight());
    }

    @Test
    public void cancelledPickerCallsTheCancelCallback() {
        XLNPhotoPickerUnity.openPhotoPicker("picked", "pickCancelled");

        // A cancel arrives with a null data intent, and it must still reach the cancel callback.
        XLNPhotoPicker.sharedInstance().onActivityResult(233, Activity.RESULT_CANCELED, null);

        // An empty list means the cancel callback was sent with no arguments.
        assertEquals(Collections.emptyList(), UnityMessages.await("pickCancelled"));
        assertTrue(UnityMessages.all("picked").isEmpty());
    }

    @Test
    public void unreadablePickedFileCallsTheCancelCallback() throws Exception {
        File notes = new File(activity.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes());
        // As the device's decoder does, give no bitmap for it.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        XLNPhotoPickerUnity.openPhotoPicker("picked", "pickCancelled");

        XLNPhotoPicker.sharedInstance().onActivityResult(233, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(notes.getPath()))));

        assertEquals(Collections.emptyList(), UnityMessages.await("pickCancelled"));
        assertTrue(UnityMessages.all("picked").isEmpty());
    }
}

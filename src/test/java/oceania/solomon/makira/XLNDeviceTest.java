package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XLNDeviceTest {

    @Test
    public void clipboardCopyIsReadBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNUnityAndroidLib.registerActivity(activity);

        XLNDevice.copyStringToClipBoard("room 4711");

        assertEquals("room 4711", XLNDevice.getStringFromClipBoard());
        // The hand-written R ids are the ones aapt gives the app's resources.
        assertEquals("tlmnonline12000", activity.getString(R.string.app_name));
    }
}

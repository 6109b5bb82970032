/*
 * Robolectric tests of the Unity bridge over the push wrapper. They cover registration with its
 * vendor channels, pushes and taps forwarded to Unity under the callback names Unity set, tag and
 * alias answers as callCB parameters, and the settings screens. UnityMessages collects the
 * messages sent to Unity: await gives the parameter values of the message under a name, and all
 * gives the raw JSON with its types. The bridge is one shared instance, so each test sets the
 * callback names it relies on.
 */
package com.gz.gzumunityandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.message.PushAgent;
import com.umeng.message.UMessage;
import com.umeng.message.UmengNotifyClickActivity;
import com.unity3d.player.UnityPlayer;
import com.zaltetor.tlmnonline12000.R;

import org.android.agoo.oppo.OppoRegister;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class GZUMUnityAndroidTest {
    private Application app;
    private Activity activity;
    /**
     * A process-wide singleton: callback names, token and last user info carry over between tests
     * unless a test sets them again.
     */
    private final GZUMUnityAndroid bridge = GZUMUnityAndroid.sharedInstance();

    @Before
    public void setUp() {
        UnityMessages.clear();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // context() returns this activity, so the settings screens start on it and are read back
        // through shadowOf(activity).
        bridge.initActivity(activity, R.drawable.umeng_push_notification_default_small_icon, R.drawable.umeng_push_notification_default_large_icon);
    }

    private void register() {
        // Registers with a non-empty secret; the failure test passes an empty one instead.
        bridge.initUMSDK(app, "app-key", app.getPackageName(), "app-secret");
    }

    @Test
    public void setUpRegistersTheDeviceAndItsVendorChannels() {
        register();
        bridge.initOppoPush(app, "oppo-key", "oppo-secret");

        // The token kept from the register callback is the push service's registration id.
        String token = GZUMUnityAndroid.getDeviceToken();
        assertFalse(token.isEmpty());
        assertEquals(PushAgent.getInstance(app).getRegistrationId(), token);
        // OppoRegister records what it was handed as "key:secret".
        assertEquals("oppo-key:oppo-secret", OppoRegister.registration);
    }

    @Test
    public void pushReachesUnityOnTheReceiveNotificationName() throws Exception {
        register();
        GZUMUnityAndroid.setReceiveNotificationCB("onPush");

        // deliver reaches the message handler set in initUMSDK. The raw JSON carries title, text
        // and the extras under "extra", and it is also kept as the last user info.
        PushAgent.getInstance(app).deliver(new UMessage("Bonus", "Your chips are waiting", Collections.singletonMap("room", "12")));

        JSONObject push = new JSONObject(UnityMessages.await("onPush").get(0));
        assertEquals("Bonus", push.getString("title"));
        assertEquals("12", push.getJSONObject("extra").getString("room"));
        assertEquals("Your chips are waiting", new JSONObject(GZUMUnityAndroid.getLastUserInfo()).getString("text"));
    }

    @Test
    public void pushWithEmptyCallbackNameIsDropped() {
        register();
        // An empty callback name means nothing is sent. Idling the looper first lets any queued
        // message go out, so the empty check below is meaningful.
        GZUMUnityAndroid.setReceiveNotificationCB("");

        PushAgent.getInstance(app).deliver(new UMessage("Bonus", "text", null));
        shadowOf(Looper.getMainLooper()).idle();

        // There is no name to await, so Unity's message list is checked directly.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void pushAndLocalTapsReachTheCustomActionName() throws Exception {
        // No register() here: onMessage and onLocalMessage read only the intent.
        GZUMUnityAndroid.setDealWithCustomActionCB("onTap");

        String body = new UMessage("Bonus", "text", Collections.singletonMap("room", "7")).getRaw().toString();
        // onMessage takes the "extra" object out of the raw push JSON, so Unity gets {"room":"7"}
        // and not the whole push.
        bridge.onMessage(new Intent().putExtra(UmengNotifyClickActivity.EXTRA_BODY, body));
        assertEquals("7", new JSONObject(UnityMessages.await("onTap").get(0)).getString("room"));

        UnityMessages.clear();
        // A local tap hands its "param" text on unchanged, and that text also becomes the last
        // user info.
        bridge.onLocalMessage(new Intent().putExtra("param", "{\"id\":5}"));
        assertEquals(5, new JSONObject(UnityMessages.await("onTap").get(0)).getInt("id"));
        assertEquals(5, new JSONObject(GZUMUnityAndroid.getLastUserInfo()).getInt("id"));
    }

    @Test
    public void tagsAnswerResultZeroCodeAndMessage() throws Exception {
        register();
        GZUMUnityAndroid.setAddTagsCB("onAddTags");
        GZUMUnityAndroid.setDeleteTagsCB("onDeleteTags");
        GZUMUnityAndroid.setGetTagsCB("onGetTags");

        GZUMUnityAndroid.addTags("vip");
        // Four values come back: the tags after the call, a "0" (the same in both success and
        // failure here), the code, and the message.
        assertEquals(Arrays.asList("vip", "0", "0", "success"), UnityMessages.await("onAddTags"));
        // The type codes mark text, number, number, text.
        assertEquals("[2,1,1,2]", UnityMessages.all("onAddTags").get(0).getJSONArray("types").toString());

        GZUMUnityAndroid.addTags("level10");
        GZUMUnityAndroid.deleteTags("vip");
        // After level10 is added and vip is deleted, the result lists level10 only, so the answer
        // reflects the tags after the deletion.
        assertEquals(Arrays.asList("level10", "0", "0", "success"), UnityMessages.await("onDeleteTags"));

        GZUMUnityAndroid.getTags();
        assertEquals(Arrays.asList("level10", "0", "0", "success"), UnityMessages.await("onGetTags"));
    }

    @Test
    public void tagCallsOfAnUnregisteredDeviceAnswerFailure() throws Exception {
        // The push service refuses a registration without app secret, so tag calls fail.
        bridge.initUMSDK(app, "app-key", app.getPackageName(), "");
        GZUMUnityAndroid.setAddTagsCB("onAddTags");
        GZUMUnityAndroid.setDeleteTagsCB("onDeleteTags");
        GZUMUnityAndroid.setGetTagsCB("onGetTags");

        // On failure the result is empty and the code is "1"; all three calls answer alike.
        List<String> failure = Arrays.asList("", "0", "1", "failure");
        GZUMUnityAndroid.addTags("vip");
        assertEquals(failure, UnityMessages.await("onAddTags"));
        GZUMUnityAndroid.deleteTags("vip");
        assertEquals(failure, UnityMessages.await("onDeleteTags"));
        GZUMUnityAndroid.getTags();
        assertEquals(failure, UnityMessages.await("onGetTags"));
    }

    @Test
    public void aliasesAnswerResultCodeAndMessage() throws Exception {
        register();
        GZUMUnityAndroid.setAddAliasCB("onAddAlias");
        GZUMUnityAndroid.setSetAliasCB("onSetAlias");
        GZUMUnityAndroid.setRemoveAliasCB("onRemoveAlias");

        GZUMUnityAndroid.addAlias("player-1", "uid");
        List<String> added = UnityMessages.await("onAddAlias");
        // Only the alias and the code are checked; msg is the push service's own answer text.
        assertEquals(Arrays.asList("player-1", "0"), added.subList(0, 2));
        // Alias answers carry three values, typed text, number, text: the alias, the code and the
        // message.
        assertEquals("[2,1,2]", UnityMessages.all("onAddAlias").get(0).getJSONArray("types").toString());

        GZUMUnityAndroid.setAlias("player-2", "uid");
        assertEquals(Arrays.asList("player-2", "0"), UnityMessages.await("onSetAlias").subList(0, 2));

        GZUMUnityAndroid.removeAlias("", "uid");
        // An empty alias fails with code "1"; the answer echoes the empty alias along with the
        // service's message.
        assertEquals(Arrays.asList("", "1", "alias and type must not be empty"), UnityMessages.await("onRemoveAlias"));
    }

    @Test
    public void settingsScreensOpenAndNotificationSwitchIsRead() {
        assertEquals(1, GZUMUnityAndroid.getIsNotificationEnabled());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // Notifications start enabled, the shadow turns them off, and the switch then reads as 0.
        assertEquals(0, GZUMUnityAndroid.getIsNotificationEnabled());

        GZUMUnityAndroid.openNotificationSetting();
        Intent notificationSettings = shadowOf(activity).getNextStartedActivity();
        // openNotificationSetting uses this action only on O and later, so the assertion holds
        // only on such an SDK.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notificationSettings.getAction());
        assertEquals(app.getPackageName(), notificationSettings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        GZUMUnityAndroid.jumpStartInterface();
        Intent appDetails = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appDetails.getAction());
        // The app-details screen is addressed by a package: URI, not by an extra.
        assertEquals("package:" + app.getPackageName(), appDetails.getDataString());
    }
}

/*
 * Starts UnityPlayerActivity under Robolectric and checks that it hands input, lifecycle, intents,
 * activity results and permission answers to the parts that wait for them. These are the
 * UnityPlayer, the XLN helpers, GZCNChat and GZUMUnityAndroid. Most tests build the activity with
 * an intent, feed further intents through onNewIntent, then read helper state or the messages
 * recorded by UnityMessages. setUp empties that record before each test.
 */
package com.zaltetor.tlmnonline12000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.gz.gzumunityandroid.GZUMUnityAndroid;
import com.umeng.message.UmengNotifyClickActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import oceania.solomon.makira.XLNAudioUtilUnity;
import oceania.solomon.makira.XLNPhotoPickerUnity;
import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.XLNUrlHandlerUnity;
import oceania.solomon.makira.newGZ.GZLogin;
import oceania.solomon.makira.newGZ.thirdparty.GZCNChat;
import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Before
    public void setUp() {
        UnityMessages.clear();
    }

    private static UnityPlayerActivity start(Intent intent) {
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void startWiresTheHelpersAndHandsEventsToUnity() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        // mUnityPlayer is read directly to compare it with the view tree and to inspect the events
        // and lifecycle steps it recorded.
        UnityPlayer player = activity.mUnityPlayer;

        // The player is placed as the first child of the content view.
        assertSame(player, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity, XLNUnityAndroidLib.getActivity());
        // Starting the activity also sets GZLogin's login URL.
        assertEquals("https://center.example/user_center/service/login.php", GZLogin.sharedInstance().getLoginUrl());

        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        activity.onKeyDown(KeyEvent.KEYCODE_A, key);
        MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        activity.onTouchEvent(touch);
        // Keys and touches reach the player as the same objects, in the order they arrived.
        assertEquals(Arrays.asList(key, touch), player.injectedEvents);

        activity.onWindowFocusChanged(true);
        controller.pause().resume().destroy();
        // setup() already resumed once, so the list starts with resume, and destroy ends it with
        // quit.
        assertEquals(Arrays.asList("resume", "windowFocusChanged true", "pause", "resume", "quit"), player.lifecycle);
    }

    @Test
    public void firstLaunchDialogIsAnsweredOnce() {
        UnityPlayerActivity activity = start(new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no stored answer, the dialog shows the en_content text.
        assertEquals(activity.getString(R.string.en_content), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // OK opens the app's settings screen and stores the answer.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The preference reads "0" when unset; either button sets it to "1".
        assertEquals("1", activity.getSharedPreferences("StartInterface", Context.MODE_PRIVATE).getString("StartInterface", "0"));
        // Reset so the check below sees only dialogs from the second start, which finds the stored
        // answer and shows none.
        ShadowDialog.reset();
        start(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelStoresTheAnswerWithoutOpeningSettings() {
        UnityPlayerActivity activity = start(new Intent());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancel starts no activity, unlike OK.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("1", activity.getSharedPreferences("StartInterface", Context.MODE_PRIVATE).getString("StartInterface", "0"));
    }

    @Test
    public void deepLinksGiveOneCallbackWithTheirParameters() throws Exception {
        UnityPlayerActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("fun99tlmn://room/join?id=42")));
        // The launch link is parsed at start: the path without the host, and the query as JSON
        // with string values.
        assertEquals("/join", XLNUrlHandlerUnity.getLastPath());
        assertEquals("42", new JSONObject(XLNUrlHandlerUnity.getLastParams()).getString("id"));

        XLNUrlHandlerUnity.setCallBackName("onLink");
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fun99tlmn://room/join?id=7&seat=2")));

        // The new link gives exactly one message.
        assertEquals(1, UnityMessages.all("onLink").size());
        assertEquals("fun99tlmn://room/join?id=7&seat=2", UnityMessages.await("onLink").get(0));
        // Parameter 0 is the full URL and parameter 2 the query as JSON.
        JSONObject params = new JSONObject(UnityMessages.await("onLink").get(2));
        assertEquals("7", params.getString("id"));
        assertEquals("2", params.getString("seat"));

        // A Facebook app link is still handled, by its target URL.
        Bundle appLink = new Bundle();
        // This intent has no data URI, so the URL comes from target_url in the al_applink_data
        // bundle.
        appLink.putString("target_url", "https://fb.example/invite?room=9");
        activity.onNewIntent(new Intent().putExtra("al_applink_data", appLink));
        assertEquals("https://fb.example/invite?room=9", UnityMessages.await("onLink").get(0));
    }

    @Test
    public void resultsAndPermissionAnswersReachTheFlowsThatWait() {
        UnityPlayerActivity activity = start(new Intent());

        XLNPhotoPickerUnity.openPhotoPicker("picked", "pickCancelled");
        // Cancelling the activity the picker started reaches pickCancelled with no parameters.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(Collections.emptyList(), UnityMessages.await("pickCancelled"));

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        XLNAudioUtilUnity.startRecord("recorded", "recordFailed", "recordAutoEnd");
        // Answering request 10088 with a denial makes the recording fail, and recordFailed's first
        // parameter is 80007.
        activity.onRequestPermissionsResult(10088, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("80007", UnityMessages.await("recordFailed").get(0));

        final String[] invite = new String[1];
        GZCNChat.sharedInstance().setShareDelegate(new GZCNChat.GZCNShareDelegate() {
            @Override
            public void ShareInviteBackWith(String info) {
                invite[0] = info;
            }

            @Override
            public void GZCNShareSucceedCB() {
            }

            @Override
            public void GZCNShareErrorCB(int errorcode) {
            }
        });
        // A backinfo extra is handed unchanged to the share delegate's ShareInviteBackWith.
        activity.onNewIntent(new Intent().putExtra("backinfo", "room=42"));
        assertEquals("room=42", invite[0]);
    }

    @Test
    public void pushAndLocalNotificationTapsReachGZUMUnityAndroid() throws Exception {
        UnityPlayerActivity activity = start(new Intent().putExtra(UmengNotifyClickActivity.EXTRA_BODY,
                "{\"title\":\"Bonus\",\"extra\":{\"room\":\"12\"}}"));
        // The extra object inside the push body becomes the last user info.
        assertEquals("12", new JSONObject(GZUMUnityAndroid.getLastUserInfo()).getString("room"));

        GZUMUnityAndroid.setDealWithCustomActionCB("onTap");
        // A param extra on a new intent goes to the custom action callback as its first parameter.
        activity.onNewIntent(new Intent().putExtra("param", "{\"id\":5}"));
        assertEquals(5, new JSONObject(UnityMessages.await("onTap").get(0)).getInt("id"));
    }
}

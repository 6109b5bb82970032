/*
 * Drives the chat bridge the way Unity does, through GZTIMUnityBridge's static calls, and checks
 * the results: return values, or messages recorded by UnityMessages under the callback names
 * passed in. Each test starts with an empty record, a fresh activity set on GZTIMUnity and
 * initSDK. Most tests then log in a new user through logIn before any call that needs a session.
 * Failures arrive as string lists with the error code and text, preceded by the send id or
 * followed by the requested conversation type and receiver.
 */
package com.zaltetor.gztimunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testsupport.UnityMessages;

/** The chat calls through the bridge's static methods, as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class GZTIMUnityBridgeTest {
    /**
     * Only grows, so each logIn() in a run picks a name no earlier call used: user1, user2 and so
     * on.
     */
    private static int lastUser;

    @Before
    public void start() {
        // Emptied before initSDK, so nothing from an earlier test is read as this one's.
        UnityMessages.clear();
        GZTIMUnity.sharedInstance().setApp(Robolectric.buildActivity(Activity.class).setup().get());
        GZTIMUnityBridge.initSDK(1400000001, "36862");
    }

    /** Logs a new user in (a name no other test uses) and returns the name. */
    private static String logIn() {
        return logIn("user" + (++lastUser));
    }

    private static String logIn(String user) {
        // Clears first so the await below sees this login's answer and not an older loggedIn
        // message; a successful login carries no parameters.
        UnityMessages.clear();
        GZTIMUnityBridge.login(user, "sig-" + user, "loggedIn", "loginFailed");
        assertEquals(Collections.emptyList(), UnityMessages.await("loggedIn"));
        return user;
    }

    private static TIMMessage text(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        return message;
    }

    private static JSONObject json(String cbName) throws Exception {
        // Parses the first parameter of the callback's message as JSON; this throws if that
        // message has no parameters.
        return new JSONObject(UnityMessages.await(cbName).get(0));
    }

    @Test
    public void loginAndLogoutReachUnity() {
        logIn();
        GZTIMUnityBridge.logout("loggedOut", "logoutFailed");
        assertEquals(Collections.emptyList(), UnityMessages.await("loggedOut"));

        // A second logout, with no session left, goes to the failure name with code 1003.
        GZTIMUnityBridge.logout("loggedOut", "logoutFailed");
        assertEquals(Arrays.asList("1003", "not logged in"), UnityMessages.await("logoutFailed"));
    }

    @Test
    public void failedLoginGivesCodeAndDesc() {
        // An empty signature makes login fail with code 1002 instead of reaching loggedIn.
        GZTIMUnityBridge.login("someone", "", "loggedIn", "loginFailed");
        assertEquals(Arrays.asList("1002", "identifier and user signature are required"),
                UnityMessages.await("loginFailed"));
    }

    @Test
    public void sentMessageIsReportedAndReadBack() throws Exception {
        logIn();
        // Type 1 is a one-to-one conversation, shown as C2C in the conversation list test.
        GZTIMUnityBridge.setCurConversation(1, "bob");
        GZTIMUnityBridge.setSendMessageCB("sent", "sendFailed");
        GZTIMUnityBridge.sendTextMessage("hello", 7);
        // The sent callback carries back only the id given to sendTextMessage, as a string.
        assertEquals(Collections.singletonList("7"), UnityMessages.await("sent"));

        GZTIMUnityBridge.getLocalMessage(10, 1, "bob", "local", "localFailed");
        List<String> params = UnityMessages.await("local");
        // After the JSON, the callback repeats the requested conversation type and receiver as
        // strings.
        assertEquals(Arrays.asList("1", "bob"), params.subList(1, 3));
        JSONArray messages = new JSONObject(params.get(0)).getJSONArray("messages");
        assertEquals(1, messages.length());
        JSONObject message = messages.getJSONObject(0);
        assertEquals(1, message.getInt("type"));
        assertEquals("bob", message.getString("receiver"));
        // isSelf is true because the logged-in user sent it; an incoming message has it false.
        assertTrue(message.getBoolean("isSelf"));
        assertEquals("Text", message.getJSONArray("elems").getJSONObject(0).getString("ElemType"));
        assertEquals("hello", message.getJSONArray("elems").getJSONObject(0).getString("text"));
    }

    @Test
    public void sendToAGroupNotJoinedGivesIdCodeAndDesc() {
        logIn();
        // Type 2 addresses a group; this group was never joined, so sending fails with 1006 and
        // the text names the group.
        GZTIMUnityBridge.setCurConversation(2, "nobody-s-group");
        GZTIMUnityBridge.setSendMessageCB("sent", "sendFailed");
        GZTIMUnityBridge.sendTextMessage("hello", 8);
        // The failure carries the message id first, then the code and description.
        assertEquals(Arrays.asList("8", "1006", "not a member of group nobody-s-group"),
                UnityMessages.await("sendFailed"));
    }

    @Test
    public void localMessagesWhenLoggedOutGiveCodeDescAndConversation() {
        logIn();
        GZTIMUnityBridge.logout("loggedOut", "logoutFailed");
        UnityMessages.await("loggedOut");

        GZTIMUnityBridge.getLocalMessage(5, 2, "room", "local", "localFailed");
        // Besides the code and text, the failure repeats the requested type and receiver, so Unity
        // can tell which request failed.
        assertEquals(Arrays.asList("1003", "not logged in", "2", "room"), UnityMessages.await("localFailed"));
    }

    @Test
    public void modifiedProfileIsReadBack() throws Exception {
        String user = logIn();
        GZTIMUnityBridge.modifySelfProfile("Ann", "http://faces/ann.png", "modified", "modifyFailed");
        assertEquals(Collections.emptyList(), UnityMessages.await("modified"));

        // "nobody" is not a known user and is left out, so only one profile comes back.
        GZTIMUnityBridge.getUsersProfile("{\"users\":[\"" + user + "\",\"nobody\"]}", "profiles", "profilesFailed");
        JSONArray profiles = json("profiles").getJSONArray("userProfiles");
        assertEquals(1, profiles.length());
        assertEquals(user, profiles.getJSONObject(0).getString("identifier"));
        assertEquals("Ann", profiles.getJSONObject(0).getString("nickname"));
        assertEquals("http://faces/ann.png", profiles.getJSONObject(0).getString("faceURL"));
    }

    @Test
    public void conversationListCountsAndDeletes() throws Exception {
        String user = logIn();
        // Opening a conversation adds it to the list; the list below has carl first and club
        // second.
        GZTIMUnityBridge.setCurConversation(1, "carl");
        GZTIMUnityBridge.setCurConversation(2, "club");
        JSONArray list = new JSONObject(GZTIMUnityBridge.getConversationList()).getJSONArray("conversation");
        assertEquals(2, GZTIMUnityBridge.conversationCount());
        assertEquals("carl", list.getJSONObject(0).getString("receiver"));
        assertEquals("C2C", list.getJSONObject(0).getString("type"));
        // selfIdentifier is the logged-in user, not the receiver.
        assertEquals(user, list.getJSONObject(0).getString("selfIdentifier"));
        assertEquals("Group", list.getJSONObject(1).getString("type"));

        // Deleting carl leaves only club, both in the count and at the head of the list.
        GZTIMUnityBridge.deleteConversation(1, "carl");
        assertEquals(1, GZTIMUnityBridge.conversationCount());
        list = new JSONObject(GZTIMUnityBridge.getConversationList()).getJSONArray("conversation");
        assertEquals("club", list.getJSONObject(0).getString("receiver"));
    }

    @Test
    public void createdGroupIsJoinedAndQuit() {
        // Building the group id from a fresh user name keeps it apart from groups made in other
        // tests.
        String group = logIn() + "-group";
        GZTIMUnityBridge.createGroup("Public", "Friends", group, "created", "createFailed");
        assertEquals(Collections.singletonList(group), UnityMessages.await("created"));
        // The group id is text, so it goes with type 2.
        assertEquals(2, UnityMessages.all("created").get(0).optJSONArray("types").optInt(0));

        // A second new user logs in, so the join and quit below are made by a user who did not
        // create the group.
        logIn();
        // joinGroup also returns 0 at once, besides reporting to joined.
        assertEquals(0, GZTIMUnityBridge.joinGroup(group, "hi", "joined", "joinFailed"));
        assertEquals(Collections.emptyList(), UnityMessages.await("joined"));
        GZTIMUnityBridge.quitGroup(group, "quit", "quitFailed");
        assertEquals(Collections.emptyList(), UnityMessages.await("quit"));

        // Quitting again, no longer a member, fails with 1006.
        GZTIMUnityBridge.quitGroup(group, "quit", "quitFailed");
        assertEquals(Arrays.asList("1006", "not a member of group " + group), UnityMessages.await("quitFailed"));
    }

    @Test
    public void createdGroupIsDeletedByItsOwner() {
        String group = logIn() + "-group";
        GZTIMUnityBridge.createGroup("Public", "Friends", group, "created", "createFailed");
        assertEquals(Collections.singletonList(group), UnityMessages.await("created"));

        GZTIMUnityBridge.deleteGroup(group, "deleted", "deleteFailed");
        assertEquals(Collections.emptyList(), UnityMessages.await("deleted"));
        // Once deleted, the group is unknown, so the second delete fails with 1004.
        GZTIMUnityBridge.deleteGroup(group, "deleted", "deleteFailed");
        assertEquals(Arrays.asList("1004", "no group " + group), UnityMessages.await("deleteFailed"));
    }

    @Test
    public void unreadMessagesCountUntilRead() {
        logIn();
        // Messages delivered before the conversation is opened still count as unread.
        TIMManager.getInstance().deliver(TIMConversationType.C2C, "dora", text("one"));
        TIMManager.getInstance().deliver(TIMConversationType.C2C, "dora", text("two"));
        GZTIMUnityBridge.setCurConversation(1, "dora");
        assertEquals(2, GZTIMUnityBridge.getUnReadMessageNum());

        // Marking the current conversation read brings its unread count to 0.
        GZTIMUnityBridge.setReadMessage("read", "readFailed");
        assertEquals(Collections.emptyList(), UnityMessages.await("read"));
        assertEquals(0, GZTIMUnityBridge.getUnReadMessageNum());
    }

    @Test
    public void incomingTextMessageReachesUnityAndSystemOnesDoNot() throws Exception {
        // The message callback is set before login, and the system-type delivery below must not
        // reach it.
        GZTIMUnityBridge.setMessageCB("onMessage");
        logIn();
        TIMManager.getInstance().deliver(TIMConversationType.System, "system", text("notice"));
        TIMManager.getInstance().deliver(TIMConversationType.C2C, "eve", text("hi there"));

        JSONObject message = json("onMessage").getJSONArray("messages").getJSONObject(0);
        assertEquals(1, message.getInt("type"));
        assertEquals("eve", message.getString("receiver"));
        assertFalse(message.getBoolean("isSelf"));
        assertEquals("hi there", message.getJSONArray("elems").getJSONObject(0).getString("text"));
        for (JSONObject payload : UnityMessages.all("onMessage")) {
            // Scans every onMessage payload, so a system message sent in a call of its own would
            // also be caught.
            assertFalse(payload.toString(), payload.toString().contains("notice"));
        }
    }

    @Test
    public void statusEventsReachUnity() {
        GZTIMUnityBridge.setRefreshCB("onRefresh");
        GZTIMUnityBridge.setUserStatusCB("onForceOffline", "onSigExpired");
        // The reconnect-failure name is set on the shared instance.
        GZTIMUnityBridge.sharedInstance().setOnReConnFailedCBName("onReConnFailed");
        logIn();

        TIMManager.getInstance().refresh();
        assertEquals(Collections.emptyList(), UnityMessages.await("onRefresh"));
        // The disconnect code and text reach Unity as strings.
        TIMManager.getInstance().disconnect(6, "network down");
        assertEquals(Arrays.asList("6", "network down"), UnityMessages.await("onReConnFailed"));
        TIMManager.getInstance().forceOffline();
        assertEquals(Collections.emptyList(), UnityMessages.await("onForceOffline"));
        TIMManager.getInstance().expireUserSig();
        assertEquals(Collections.emptyList(), UnityMessages.await("onSigExpired"));
    }
}

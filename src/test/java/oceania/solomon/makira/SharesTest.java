/*
 * Drives each third-party share path of the game library under Robolectric and checks both what
 * reached the SDK and what the delegate heard. setUp registers a fresh activity, points XLNShare's
 * delegate at one Heard, clears every SDK's session and writes a small PNG that the image shares
 * load. Shares that leave as intents are read from the activity's started intents. The others are
 * read from static lists the SDK classes keep (shown, sent, shared), taking the newest entry.
 * Yuni, MostOne and CNChat finish on the main looper, so their checks follow idle().
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.android.sdklibrary.admin.SdkDirector;
import com.facebook.AccessToken;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.mostone.open.sdk.MConfigure;
import com.mostone.open.sdk.ShareAction;
import com.mostone.open.sdk.media.MImageData;
import com.mostone.open.sdk.media.MWebData;
import com.qidalin.hy.dlshare.api.DLAPIFactory;
import com.qidalin.hy.dlshare.modelmsg.DLImageObject;
import com.qidalin.hy.dlshare.modelmsg.DLLinkObject;
import com.qidalin.hy.dlshare.modelmsg.DLTextObject;
import com.qidalin.hy.dlshare.modelmsg.SendMessageToDL;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uneed.yunisdk.YuniSDK;
import com.uneed.yunisdk.bean.ShareInfo;
import com.zaltetor.tlmnonline12000.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oceania.solomon.makira.login.XLNFacebook;
import oceania.solomon.makira.login.XLNFacebookShareDelegate;
import oceania.solomon.makira.login.XLNWeChat;
import oceania.solomon.makira.login.XLNWeChatShareDelegate;
import oceania.solomon.makira.newGZ.GZLogin;
import oceania.solomon.makira.newGZ.thirdparty.GZCNChat;
import oceania.solomon.makira.newGZ.thirdparty.GZDuoLiao;
import oceania.solomon.makira.newGZ.thirdparty.GZFacebook;
import oceania.solomon.makira.newGZ.thirdparty.GZLine;
import oceania.solomon.makira.newGZ.thirdparty.GZMostOne;
import oceania.solomon.makira.newGZ.thirdparty.GZYuni;

/** Each share reaches its app stand-in with the caller's content, and its delegate hears the result. */
@RunWith(RobolectricTestRunner.class)
public class SharesTest {

    /** Hears every share delegate the code reports to. */
    private static class Heard implements XLNWeChatShareDelegate, GZFacebook.GZFacebookShareDelegate,
            XLNFacebookShareDelegate, GZCNChat.GZCNShareDelegate {
        /**
         * Entries are kept in arrival order, and tests compare the whole list, so a missing, extra
         * or reordered callback fails them; each method writes its own prefix, which tells the
         * share stacks apart.
         */
        final List<String> results = new ArrayList<>();

        /**
         * LINE, WeChat, DuoLiao, Yuni and MostOne all report through these two unprefixed entries.
         */
        public void shareSuccess() { results.add("ok"); }
        public void shareFail(int errorCode) { results.add("fail " + errorCode); }
        /**
         * GZFacebook's callbacks; a cancelled dialog arrives here as 70001.
         */
        public void ShareSucceedCB() { results.add("gz facebook ok"); }
        public void ShareErrorCB(int errorCode) { results.add("gz facebook fail " + errorCode); }
        /**
         * The older XLN Facebook stack reports here, separately from GZFacebook.
         */
        public void facebookShareSuccess() { results.add("xln facebook ok"); }
        public void facebookShareFail(int errorCode) { results.add("xln facebook fail " + errorCode); }
        public void ShareInviteBackWith(String info) { results.add("cn back " + info); }
        public void GZCNShareSucceedCB() { results.add("cn ok"); }
        public void GZCNShareErrorCB(int errorcode) { results.add("cn fail " + errorcode); }
    }

    private Activity activity;
    /**
     * JUnit builds a new SharesTest for each test, so every test starts with an empty results
     * list.
     */
    private final Heard heard = new Heard();
    private String image;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent-based shares start from this activity, which is why the tests read
        // shadowOf(activity) for them.
        XLNUnityAndroidLib.registerActivity(activity);
        XLNShare.sharedInstance().setDelegate(heard);
        // No current Facebook token, so the app invitation check starts without one.
        AccessToken.setCurrentAccessToken(null);
        // signIn(null) leaves each SDK without a session, so a share made before a test signs in
        // returns that SDK's failure code.
        WXAPIFactory.signIn(null);
        MConfigure.signIn(null);
        YuniSDK.signIn(null);
        DLAPIFactory.signIn(null, null, null, null, null);
        SdkDirector.signIn(null, null, null);
        // A real PNG on disk: the image shares read this path, and LINE's copy is compared byte
        // for byte against it.
        image = new File(activity.getCacheDir(), "hand.png").getPath();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8 by 4 ARGB bitmap written out as PNG.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper; results posted there reach Heard and the SDK
        // lists only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T last(List<T> list) {
        // On an empty list this calls get(-1), which throws, so a share that never reached its SDK
        // fails at this call.
        return list.get(list.size() - 1);
    }

    @Test
    public void lineTextAndImageOpenLineAndFailWithoutIt() {
        GZLine.sharedInstance().shareText("hello");
        assertEquals("line://msg/text/hello", shadowOf(activity).getNextStartedActivity().getDataString());

        // The image is first copied to gz/shareImage.png under external storage, and the intent
        // points at that copy.
        GZLine.sharedInstance().shareImage(image);
        String copy = Environment.getExternalStorageDirectory() + "/gz/shareImage.png";
        assertEquals("line://msg/image/" + copy, shadowOf(activity).getNextStartedActivity().getDataString());
        assertArrayEquals(XLNUtil.getFileDataWithPath(image), XLNUtil.getFileDataWithPath(copy));

        shadowOf(activity.getApplication()).checkActivities(true); // LINE is not installed
        GZLine.sharedInstance().shareText("hello");
        // Only one entry: the two earlier shares reported nothing, and the refused intent gave
        // failure 21101.
        assertEquals(Arrays.asList("fail 21101"), heard.results);
    }

    @Test
    public void facebookLinkPhotoAndInviteInBothStacks() {
        GZLogin.sharedInstance().registerFacebookLogin();
        // A link share opens ShareDialog with the URL as contentUrl and the text as quote.
        GZFacebook.sharedInstance().GZFaceBookShare("https://game.example/room/7", "join me", heard);
        ShareLinkContent link = (ShareLinkContent) last(ShareDialog.shown);
        assertEquals("https://game.example/room/7", link.contentUrl.toString());
        assertEquals("join me", link.quote);
        // GZ shares report back when the host passes the dialog's activity result on; RESULT_OK
        // gives ShareSucceedCB.
        GZLogin.sharedInstance().onFacebookActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);

        // A photo share loads the image file into a bitmap and puts the caption on the first
        // photo.
        GZFacebook.sharedInstance().GZFaceBookShareWithPhoto(image, "my hand", heard);
        SharePhotoContent photo = (SharePhotoContent) last(ShareDialog.shown);
        assertEquals("my hand", photo.photos.get(0).caption);
        assertNotNull(photo.photos.get(0).bitmap);
        // RESULT_CANCELED turns into ShareErrorCB with 70001.
        GZLogin.sharedInstance().onFacebookActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);

        // The older XLN stack has its own registration, delegate and result hook, but opens the
        // same dialogs.
        XLNLogin.sharedInstance().registerFacebookSDKWithURL("", "");
        XLNFacebook.sharedInstance().setShareDelegate(heard);
        XLNFacebook.sharedInstance().faceBookShare("https://game.example/old", "old stack");
        assertEquals("old stack", ((ShareLinkContent) last(ShareDialog.shown)).quote);
        XLNLogin.sharedInstance().onFacebookActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);
        XLNFacebook.sharedInstance().faceBookShareWithPhoto(image, "old hand");
        assertEquals("old hand", ((SharePhotoContent) last(ShareDialog.shown)).photos.get(0).caption);
        XLNLogin.sharedInstance().onFacebookActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // Each stack's results reached only its own delegate methods, in call order.
        assertEquals(Arrays.asList("gz facebook ok", "gz facebook fail 70001", "xln facebook ok", "xln facebook fail 70001"),
                heard.results);

        // The count taken here, not an empty list, is the baseline for the first invitation check.
        int invites = AppInviteDialog.shown.size();
        GZFacebook.sharedInstance().GZFaceBookAppInvitation("https://game.example/app", "https://game.example/p.png");
        assertEquals(invites, AppInviteDialog.shown.size()); // nobody signed in to Facebook
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user"));
        // With a current token the invitation opens AppInviteDialog carrying both URLs unchanged.
        GZFacebook.sharedInstance().GZFaceBookAppInvitation("https://game.example/app", "https://game.example/p.png");
        AppInviteContent invite = last(AppInviteDialog.shown);
        assertEquals("https://game.example/app", invite.applinkUrl);
        assertEquals("https://game.example/p.png", invite.previewImageUrl);
        // The older stack's invitation also opens once a token is set.
        XLNFacebook.sharedInstance().faceBookAppInvitation("https://game.example/old-app", "https://game.example/old.png");
        assertEquals("https://game.example/old-app", last(AppInviteDialog.shown).applinkUrl);
    }

    @Test
    public void wechatPageImageAndTextAreAnsweredThroughWXEntryActivity() {
        // Signing in gives WeChat a session, so these shares go through.
        WXAPIFactory.signIn("code");
        XLNWeChat.sharedInstance().setShareDelegate(heard);

        // The last argument picks the scene: 1 maps to WXSceneSession.
        XLNWeChat.sharedInstance().shareToWeChat("Table 7", "join me", image, "https://game.example/7", 1);
        // The share leaves as an intent, and the request is read from WXAPIFactory.sent only after
        // WXEntryActivity is created from that intent, which is where Heard is answered.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        SendMessageToWX.Req page = (SendMessageToWX.Req) last(WXAPIFactory.sent);
        assertEquals(SendMessageToWX.Req.WXSceneSession, page.scene);
        assertEquals("Table 7", page.message.title);
        assertEquals("join me", page.message.description);
        assertEquals("https://game.example/7", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        // Thumbnail bytes come from the image path.
        assertNotNull(page.message.thumbData);

        // Scene 2 maps to WXSceneTimeline.
        XLNWeChat.sharedInstance().shareToWeChatWithImage(image, 2);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        SendMessageToWX.Req picture = (SendMessageToWX.Req) last(WXAPIFactory.sent);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, picture.scene);
        assertTrue(((WXImageObject) picture.message.mediaObject).imageData.length > 0);

        XLNWeChat.sharedInstance().shareToWeChatWithText("good game", 1);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        assertEquals("good game", ((WXTextObject) ((SendMessageToWX.Req) last(WXAPIFactory.sent)).message.mediaObject).text);
        // One "ok" for each WXEntryActivity created.
        assertEquals(Arrays.asList("ok", "ok", "ok"), heard.results);
    }

    @Test
    public void duoLiaoImageLinkAndRoomInvite() {
        GZDuoLiao duoLiao = GZDuoLiao.sharedInstance();
        duoLiao.registerDuoLiaoWithAppID("dl-app");
        // Registered but not signed in: the link share fails with 170001.
        duoLiao.shareLinkToDuoLiaoWithUrl("https://game.example/7");
        assertEquals(Arrays.asList("fail 170001"), heard.results);

        // The five-string sign-in gives a session, and from here shares land in DLAPIFactory.sent.
        DLAPIFactory.signIn("code", "open", "Ann", "1", "");
        duoLiao.shareImageToDuoLiaoWithImage(image);
        assertNotNull(((DLImageObject) last(DLAPIFactory.sent).mediaMessage.mediaObject).bitmap);
        duoLiao.shareLinkToDuoLiaoWithUrl("https://game.example/7");
        // A link is sent as a DLTextObject whose text is the URL.
        assertEquals("https://game.example/7", ((DLTextObject) last(DLAPIFactory.sent).mediaMessage.mediaObject).text);
        // A room invite is a DLLinkObject holding both the web URL and the scheme URL, with title
        // and description on the message.
        duoLiao.sendRoomInviteMessageWithTitle("Table 7", "join me", "https://game.example/7", "fun99tlmn://room/7");
        SendMessageToDL.Req invite = last(DLAPIFactory.sent);
        assertEquals("Table 7", invite.mediaMessage.title);
        assertEquals("join me", invite.mediaMessage.description);
        DLLinkObject room = (DLLinkObject) invite.mediaMessage.mediaObject;
        assertEquals("https://game.example/7", room.shareUrl);
        assertEquals("fun99tlmn://room/7", room.schemeUrl);
    }

    @Test
    public void yuniImageAndLink() throws Exception {
        GZYuni.sharedInstance().registerAppWithAppid("yuni-app", "yuni-key");
        // Before signIn this share fails with -1, delivered once the looper idles.
        GZYuni.sharedInstance().shareToYuniWithTitle("Table 7", "join me", "https://game.example/7");
        idle();

        // An empty JSONObject is enough of a session here.
        YuniSDK.signIn(new JSONObject());
        GZYuni.sharedInstance().shareToYuniWithImage(image);
        idle();
        assertNotNull(last(YuniSDK.shared).image);
        GZYuni.sharedInstance().shareToYuniWithTitle("Table 7", "join me", "https://game.example/7");
        idle();
        ShareInfo link = last(YuniSDK.shared);
        // A link share keeps title, description and URL on ShareInfo.
        assertEquals(Arrays.asList("Table 7", "join me", "https://game.example/7"), Arrays.asList(link.title, link.desc, link.url));
        assertEquals(Arrays.asList("fail -1", "ok", "ok"), heard.results);
    }

    @Test
    public void mostOneWebAndImage() {
        GZMostOne.sharedInstance().registerApp("mo-key");
        // Before sign-in the share reports 24005.
        GZMostOne.sharedInstance().shareToMostOne("Table 7", "join me", image, "room=7", "room=7", "https://game.example/7", "100", 2);
        idle();

        MConfigure.signIn("auth");
        // Type 3 builds an MWebData of webType HTML5AndAPP; the two jump parameters are kept
        // apart, Android first, then iOS.
        GZMostOne.sharedInstance().shareToMostOne("Table 7", "join me", image, "room=7", "ios-room=7", "https://game.example/7", "100", 3);
        idle();
        MWebData web = (MWebData) last(ShareAction.shared);
        assertEquals(Arrays.asList("Table 7", "join me", "room=7", "ios-room=7", "https://game.example/7"),
                Arrays.asList(web.title, web.content, web.androidJumpParam, web.iOSJumpParam, web.webLink));
        assertEquals(MWebData.WebType.HTML5AndAPP, web.webType);
        // The thumbnail is loaded from the image path.
        assertNotNull(web.thumbData.bitmap);
        // Type 1 shares only the image, so the text arguments can be empty.
        GZMostOne.sharedInstance().shareToMostOne("", "", image, "", "", "", "101", 1);
        idle();
        assertNotNull(((MImageData) last(ShareAction.shared)).bitmap);
        assertEquals(Arrays.asList("fail 24005", "ok", "ok"), heard.results);
    }

    @Test
    public void chuiNiuImagePageAndInvite() {
        GZCNChat chuiNiu = GZCNChat.sharedInstance();
        // CNChat reports through its own delegate, so its entries carry the "cn" prefix.
        chuiNiu.setShareDelegate(heard);
        chuiNiu.registerCNChatWithAppId("cn-app", "cn-secret");
        // Before SdkDirector.signIn this fails with 150003.
        chuiNiu.shareImageToCNChatWithImagePath(image);

        SdkDirector.signIn("token", "uid", "base");
        chuiNiu.shareImageToCNChatWithImagePath(image);
        idle();
        // Each call is recorded as one list whose first element is the share kind: 2 for an image
        // passed as a File, 1 for a web page, 5 for an invite.
        assertEquals(Arrays.asList(2, new File(image), "", "tlmnonline12000", ""), last(SdkDirector.shared));
        // The first two arguments come out reversed in the record: "Table 7" before "join me".
        chuiNiu.shareWebpageToCNChatWithTittle("join me", "Table 7", image, "https://game.example/7");
        idle();
        assertEquals(Arrays.asList(1, "https://game.example/7", image, "Table 7", "join me", "", ""), last(SdkDirector.shared));
        // The invite puts the room id "room-7" in the slot a web page leaves empty.
        chuiNiu.shareInviteToCNChatWithTittle("join me", "Table 7", "room-7", image, "https://game.example/7");
        idle();
        assertEquals(Arrays.asList(5, "https://game.example/7", image, "Table 7", "join me", "room-7", ""), last(SdkDirector.shared));
        assertEquals(Arrays.asList("cn fail 150003", "cn ok", "cn ok", "cn ok"), heard.results);
    }
}

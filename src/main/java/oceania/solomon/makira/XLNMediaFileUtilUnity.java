/*
 * Exposes media upload, download and delete to Unity as static calls. Each call stores the
 * caller's lua success and failure callback names in this singleton and starts the operation on
 * XLNMediaFileUtil with an anonymous delegate. On completion it sends a tagged parameter list to
 * "callCB" on the Unity object "XLNNativeController". Names are read when a result arrives, not
 * captured at call time, so overlapping requests of one kind all report to whichever names were
 * set last. Download and delete results also echo the requested media id.
 */
package oceania.solomon.makira;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import oceania.solomon.makira.mediaFile.DeleteMediaFileDelegate;
import oceania.solomon.makira.mediaFile.DownloadMediaFileDelegate;
import oceania.solomon.makira.mediaFile.UploadMediaFileDelegate;
import oceania.solomon.makira.mediaFile.XLNMediaFileUtil;

public class XLNMediaFileUtilUnity {


    //单例
    private static volatile XLNMediaFileUtilUnity instance = null;

    /**
     * Same double-checked locking as XLNLogin.sharedInstance; volatile is what makes it correct
     * across threads.
     */
    public static XLNMediaFileUtilUnity sharedInstance() {
        if (instance == null) {
            synchronized (XLNMediaFileUtilUnity.class) {
                if (instance == null)
                    instance = new XLNMediaFileUtilUnity();
            }

        }
        return instance;
    }


    /**
     * 上传媒体文件
     * @param tempFilePath 临时文件路径
     * @param fileType 文件类型
     * @param succeedCB 成功回调
     * @param errorCB 错误回调
     */
    public static void uploadMediaFile(String tempFilePath, String fileType, String succeedCB, String errorCB)
    {
        // Names are stored before the request starts, so a result that arrives at any point
        // afterwards finds them set.
        XLNMediaFileUtilUnity.sharedInstance().setUploadMediaSucceedCBName(succeedCB);
        XLNMediaFileUtilUnity.sharedInstance().setUploadMediaFailCBName(errorCB);
        XLNMediaFileUtil.sharedInstance().uploadMediaFile(tempFilePath, fileType, new UploadMediaFileDelegate() {
            @Override
            public void uploadMediaFileSucceed(String mediaId, String url) {

                ArrayList<XLNCallBackParam> arrParams = new ArrayList<XLNCallBackParam>();
                // Upload success sends the media id and its URL, both as strings.
                arrParams.add(new XLNCallBackParam(mediaId, 2));
                arrParams.add(new XLNCallBackParam(url, 2));

                //调用带参数的lua回调函数
                UnityPlayer.UnitySendMessage("XLNNativeController","callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNMediaFileUtilUnity.sharedInstance().getUploadMediaSucceedCBName(),arrParams));
            }

            @Override
            public void uploadMediaFileFail(int errorCode) {

                ArrayList<XLNCallBackParam> arrParams = new ArrayList<XLNCallBackParam>();
                // The temp file path is not echoed back, only the code.
                arrParams.add(new XLNCallBackParam(String.valueOf(errorCode), 1));
                //调用带参数的lua回调函数
                UnityPlayer.UnitySendMessage("XLNNativeController","callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNMediaFileUtilUnity.sharedInstance().getUploadMediaFailCBName(),arrParams));
            }
        });
    }

    /**
     * 下载媒体文件
     * @param mediaId 媒体id
     * @param fileType 文件类型
     * @param succeedCB 成功回调
     * @param errorCB 错误回调
     */
    public static void downloadMediaFile(String mediaId, String fileType, String succeedCB, String errorCB)
    {
        // Success sends the id and the returned URL; failure sends the id then the code, so both
        // callbacks take the id as their first argument.
        XLNMediaFileUtilUnity.sharedInstance().setDownloadMediaSucceedCBName(succeedCB);
        XLNMediaFileUtilUnity.sharedInstance().setDownloadMediaFailCBName(errorCB);
        // fileType is passed through unchanged; this class does not check it.
        XLNMediaFileUtil.sharedInstance().downloadMediaFile(mediaId, fileType, new DownloadMediaFileDelegate() {
            @Override
            public void downloadMediaFileSucceed(String url) {
                ArrayList<XLNCallBackParam> arrParams = new ArrayList<XLNCallBackParam>();
                // Uses the mediaId argument captured from the enclosing call; the reply only
                // gives back the URL.
                arrParams.add(new XLNCallBackParam(mediaId, 2));
                arrParams.add(new XLNCallBackParam(url, 2));

                //调用带参数的lua回调函数
                UnityPlayer.UnitySendMessage("XLNNativeController","callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNMediaFileUtilUnity.sharedInstance().getDownloadMediaSucceedCBName(),arrParams));
            }

            @Override
            public void downloadMediaFileFail(int errorCode) {
                ArrayList<XLNCallBackParam> arrParams = new ArrayList<XLNCallBackParam>();
                // Download failure also sends the media id first, unlike upload failure, which
                // sends only the code.
                arrParams.add(new XLNCallBackParam(mediaId, 2));
                arrParams.add(new XLNCallBackParam(String.valueOf(errorCode), 1));
                //调用带参数的lua回调函数
                UnityPlayer.UnitySendMessage("XLNNativeController","callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNMediaFileUtilUnity.sharedInstance().getDownloadMediaFailCBName(),arrParams));
            }
        });
    }

    /**
     * 删除媒体文件
     * @param mediaId 媒体id
     * @param fileType 文件类型
     * @param succeedCB 成功回调
     * @param errorCB 错误回调
     */
    public static void deleteMediaFile(String mediaId, String fileType, String succeedCB, String errorCB)
    {
        // Success sends just the media id; failure sends the id then the code, like a failed
        // download.
        XLNMediaFileUtilUnity.sharedInstance().setDeleteMediaSucceedCBName(succeedCB);
        XLNMediaFileUtilUnity.sharedInstance().setDeleteMediaFailCBName(errorCB);
        XLNMediaFileUtil.sharedInstance().deleteMediaFile(mediaId, fileType, new DeleteMediaFileDelegate() {
            @Override
            public void deleteMediaFileSucceed() {
                ArrayList<XLNCallBackParam> arrParams = new ArrayList<XLNCallBackParam>();
                // Delete results always begin with the media id so the lua side can tell
                // requests apart.
                arrParams.add(new XLNCallBackParam(mediaId, 2));

                //调用带参数的lua回调函数
                UnityPlayer.UnitySendMessage("XLNNativeController","callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNMediaFileUtilUnity.sharedInstance().getDeleteMediaSucceedCBName(),arrParams));
            }

            @Override
            public void deleteMediaFileFail(int errorCode) {
                ArrayList<XLNCallBackParam> arrParams = new ArrayList<XLNCallBackParam>();
                arrParams.add(new XLNCallBackParam(mediaId, 2));
                arrParams.add(new XLNCallBackParam(String.valueOf(errorCode), 1));
                //调用带参数的lua回调函数
                UnityPlayer.UnitySendMessage("XLNNativeController","callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNMediaFileUtilUnity.sharedInstance().getDeleteMediaFailCBName(),arrParams));
            }
        });
    }

    public static void initWithAppId(String appId, String url)
    {
        // Passes the app id and the file server's URL on to XLNMediaFileUtil.
        XLNMediaFileUtil.sharedInstance().initWithAppId(appId, url);
    }

    /**
     * One pair of lua callback names per operation, each pair overwritten by its static call and
     * read back when a result arrives.
     */
    private String uploadMediaSucceedCBName;
    private String uploadMediaFailCBName;

    private String downloadMediaSucceedCBName;
    private String downloadMediaFailCBName;

    private String deleteMediaSucceedCBName;
    private String deleteMediaFailCBName;

    public String getUploadMediaSucceedCBName() {
        return uploadMediaSucceedCBName;
    }

    public void setUploadMediaSucceedCBName(String uploadMediaSucceedCBName) {
        this.uploadMediaSucceedCBName = uploadMediaSucceedCBName;
    }

    public String getUploadMediaFailCBName() {
        return uploadMediaFailCBName;
    }

    public void setUploadMediaFailCBName(String uploadMediaFailCBName) {
        this.uploadMediaFailCBName = uploadMediaFailCBName;
    }

    public String getDownloadMediaSucceedCBName() {
        return downloadMediaSucceedCBName;
    }

    public void setDownloadMediaSucceedCBName(String downloadMediaSucceedCBName) {
        this.downloadMediaSucceedCBName = downloadMediaSucceedCBName;
    }

    public String getDownloadMediaFailCBName() {
        return downloadMediaFailCBName;
    }

    public void setDownloadMediaFailCBName(String downloadMediaFailCBName) {
        this.downloadMediaFailCBName = downloadMediaFailCBName;
    }

    public String getDeleteMediaSucceedCBName() {
        return deleteMediaSucceedCBName;
    }

    public void setDeleteMediaSucceedCBName(String deleteMediaSucceedCBName) {
        this.deleteMediaSucceedCBName = deleteMediaSucceedCBName;
    }

    public String getDeleteMediaFailCBName() {
        return deleteMediaFailCBName;
    }

    public void setDeleteMediaFailCBName(String deleteMediaFailCBName) {
        this.deleteMediaFailCBName = deleteMediaFailCBName;
    }

}

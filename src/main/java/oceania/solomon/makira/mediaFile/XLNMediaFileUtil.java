/*
 * Uploads, looks up and deletes media files on a server through one shared instance, and reports
 * each result asynchronously to a delegate the caller supplies. initWithAppId, or the two setters,
 * must first supply a non-empty app id and base URL. Upload from a path, lookup and delete each
 * check this and fail at once with XLN_MEDIA_INIT_FAIL if it is missing. Each request builds its
 * URL from the base URL and app id through XLNFileUpLoad or XLNFileDownLoad, then turns that
 * helper's callback into the delegate's fail or succeed method. A null delegate is allowed, and
 * its results are simply dropped.
 */
package oceania.solomon.makira.mediaFile;

import java.io.File;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNUtil;
import oceania.solomon.makira.connection.XLNFileDownLoad;
import oceania.solomon.makira.connection.XLNFileDownLoadDelegate;
import oceania.solomon.makira.connection.XLNFileUpLoad;
import oceania.solomon.makira.connection.XLNFileUpLoadDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNMediaFileUtil {

    /**
     * Marked volatile so that, with the double-checked locking in sharedInstance, a thread that
     * sees a non-null reference also sees a fully constructed object.
     */
    private static volatile XLNMediaFileUtil instance;
    private String appId;
    private String url;

    public static XLNMediaFileUtil sharedInstance() {
        // 先检查实例是否存在，如果不存在才进入下面的同步块
        if (instance == null) {
            // 同步块，线程安全的创建实例
            synchronized (XLNMediaFileUtil.class) {
                // 再次检查实例是否存在，如果不存在才真正的创建实例
                if (instance == null) {
                    instance = new XLNMediaFileUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Stores both values without checking them; an empty or null value is only caught later by
     * isInit at the start of each request.
     */
    public void initWithAppId(String appId, String url) {
        this.appId = appId;
        this.url = url;
    }

    boolean isInit() {
        // Both values must be non-null and non-empty. For example, an appId with an empty url is
        // rejected, and the next request reports XLN_MEDIA_INIT_FAIL.
        return this.appId != null && this.appId.length() > 0 && this.url != null && this.url.length() > 0;
    }

    public void uploadMediaFile(String path, String fileType, final UploadMediaFileDelegate delegate) {
        if (!isInit()) {
            if (delegate != null) {
                delegate.uploadMediaFileFail(XLNConfig.XLN_MEDIA_INIT_FAIL);
            }
            return;
        }
        // A missing file is reported as XLN_MEDIA_FILE_NOTFIND without reading anything; with a
        // null delegate the call just returns.
        File file = new File(path);
        if (file.exists())
            uploadMediaFileData(XLNUtil.filetoByte(path), fileType, delegate);
        else if (delegate != null) {
            delegate.uploadMediaFileFail(XLNConfig.XLN_MEDIA_FILE_NOTFIND);
            return;
        }
    }

    /**
     * The whole body must already be in memory. If building or starting the request throws, the
     * exception is printed and the delegate receives no callback.
     */
    public void uploadMediaFileData(byte[] bytes, String fileType, final UploadMediaFileDelegate delegate) {
        try {
            XLNFileUpLoad fileUpLoad = new XLNFileUpLoad();

            // getUrl() is needed here because the local named url is already in scope inside its
            // own initializer, so a bare url would mean the unassigned local and not compile.
            String url = fileUpLoad.getUploadMediaFileUrlStringWithUrl(getUrl(), appId, bytes, fileType);
            fileUpLoad.uploadFile(url, bytes, new XLNFileUpLoadDelegate() {
                @Override
                public void fileUpLoadOver(JSONObject object) {
                    // The reply's error field is not checked. Success needs only MediaID and URL
                    // to be present; a missing key throws JSONException and becomes
                    // XLN_SERVER_REQUEST_FAIL.
                    String mediaId = "";
                    String url = "";
                    try {
                        mediaId = object.getString("MediaID");
                        url = object.getString("URL");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (delegate != null) {
                            delegate.uploadMediaFileFail(XLNConfig.XLN_SERVER_REQUEST_FAIL);
                        }
                        return;
                    }
                    if (delegate != null) {
                        delegate.uploadMediaFileSucceed(mediaId, url);
                    }
                }

                @Override
                public void fileUpLoadFail(int errCode) {
                    if (delegate != null) {
                        delegate.uploadMediaFileFail(errCode);
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadMediaFile(String mediaId, String fileType, final DownloadMediaFileDelegate delegate) {
        if (!isInit()) {
            if (delegate != null) {
                delegate.downloadMediaFileFail(XLNConfig.XLN_MEDIA_INIT_FAIL);
            }
            return;
        }

        try {
            XLNFileDownLoad fileDownLoad = new XLNFileDownLoad();

            // The lookup does not fetch the file itself. The helper downloads a small JSON reply,
            // and that reply's URL field is passed to the delegate.
            String url = fileDownLoad.getDownloadMediaFileUrlStringWithUrl(getUrl(), appId, mediaId, fileType);
            fileDownLoad.downloadFile(url, new XLNFileDownLoadDelegate() {
                @Override
                public void fileDownLoadOver(byte[] bytes) {
                    // An empty or null reply is reported as XLN_AUDIO_RETURNFILE_ISNULL, not as a
                    // server error.
                    if (bytes == null || bytes.length == 0) {
                        if (delegate != null) {
                            delegate.downloadMediaFileFail(XLNConfig.XLN_AUDIO_RETURNFILE_ISNULL);
                        }
                        return;
                    }
                    try {
                        String string = new String(bytes);
                        JSONObject jsonObject = new JSONObject(string);
                        String errCode = jsonObject.getString("ErrorCode");
                        // ErrorCode arrives as a string. Any non-zero value, for example "5",
                        // becomes XLN_SERVER_REQUEST_FAIL, so the server's own code is not passed
                        // on. A non-numeric value throws NumberFormatException, which the catch
                        // below turns into the same result.
                        int errCodeInt = Integer.parseInt(errCode);
                        if (errCodeInt != 0) {
                            if (delegate != null) {
                                delegate.downloadMediaFileFail(XLNConfig.XLN_SERVER_REQUEST_FAIL);
                            }
                            return;
                        }

                        String url = jsonObject.getString("URL");
                        if (delegate != null) {
                            delegate.downloadMediaFileSucceed(url);
                        }
                    } catch (Exception e) {
                        // Malformed JSON, a missing ErrorCode or URL, or an unparsable number all
                        // end here as XLN_SERVER_REQUEST_FAIL. The bytes were decoded with the
                        // platform default charset.
                        e.printStackTrace();
                        if (delegate != null) {
                            delegate.downloadMediaFileFail(XLNConfig.XLN_SERVER_REQUEST_FAIL);
                        }
                        return;
                    }
                }

                @Override
                public void fileDownLoadFail(int errCode) {
                    if (delegate != null) {
                        // Errors raised by the download helper itself keep their own code.
                        delegate.downloadMediaFileFail(errCode);
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteMediaFile(String mediaId, String fileType, final DeleteMediaFileDelegate delegate) {
        if (!isInit()) {
            if (delegate != null) {
                delegate.deleteMediaFileFail(XLNConfig.XLN_MEDIA_INIT_FAIL);
            }
            return;
        }
        try {
            XLNFileDownLoad fileDownLoad = new XLNFileDownLoad();

            // Delete reuses the download helper with a different URL. Its reply is the same JSON
            // error envelope as the lookup, but no URL is required.
            String url = fileDownLoad.getDeleteMediaFileUrlStringWithUrl(getUrl(), appId, mediaId, fileType);
            fileDownLoad.downloadFile(url, new XLNFileDownLoadDelegate() {
                @Override
                public void fileDownLoadOver(byte[] bytes) {
                    if (bytes == null || bytes.length == 0) {
                        if (delegate != null) {
                            delegate.deleteMediaFileFail(XLNConfig.XLN_AUDIO_RETURNFILE_ISNULL);
                        }
                        return;
                    }
                    try {
                        String string = new String(bytes);
                        JSONObject jsonObject = new JSONObject(string);
                        String errCode = jsonObject.getString("ErrorCode");
                        // As in the lookup, only ErrorCode 0 counts as deleted; any other value,
                        // including a non-numeric one, becomes XLN_SERVER_REQUEST_FAIL.
                        int errCodeInt = Integer.parseInt(errCode);
                        if (errCodeInt != 0) {
                            if (delegate != null) {
                                delegate.deleteMediaFileFail(XLNConfig.XLN_SERVER_REQUEST_FAIL);
                            }
                            return;
                        }

                        if (delegate != null) {
                            delegate.deleteMediaFileSucceed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (delegate != null) {
                            delegate.deleteMediaFileFail(XLNConfig.XLN_SERVER_REQUEST_FAIL);
                        }
                        return;
                    }
                }

                @Override
                public void fileDownLoadFail(int errCode) {
                    if (delegate != null) {
                        delegate.deleteMediaFileFail(errCode);
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Changes take effect on the next request, because isInit and URL building read the fields on
     * every call.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

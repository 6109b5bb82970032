/*
 * Downloads a file by HTTP GET on a background task and builds signed URLs for download and delete
 * requests. The URL builders sign a newline-joined string of method, AppID, an id and the current
 * time in milliseconds. They use HMAC-SHA1 keyed by a value derived from AppID, then append the
 * Base64 result as a query parameter. downloadFile stores the delegate and starts a
 * ConnectionTask, whose onPostExecute reports the bytes or an error code.
 */
package oceania.solomon.makira.connection;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNUtil;

public class XLNFileDownLoad {
    /**
     * Shared by every task started from this instance and read only when a task finishes. A second
     * downloadFile call made before the first completes sends both results to the newer delegate.
     */
    private XLNFileDownLoadDelegate delegate;

    public void downloadFile(String url, XLNFileDownLoadDelegate fileDownLoadDelegate) {
        this.delegate = fileDownLoadDelegate;

        // Runs on XLNConnection.FULL_TASK_EXECUTOR rather than on AsyncTask's default executor.
        new ConnectionTask().executeOnExecutor(XLNConnection.FULL_TASK_EXECUTOR, url);
    }

    public String getDownloadUrlString(String AppID, String DownloadURL, String ServerID) throws Exception {
        // Expires is the current time in milliseconds. The same value is both signed and sent in
        // the query, so the two must stay identical.
        String expires = String.valueOf(System.currentTimeMillis());

        String method = "GET";
        // For AppID A1 and ServerID 7, the string to sign is GET, A1, 7 and the timestamp, each on
        // its own line.
        String signature = method + "\n" + AppID + "\n" + ServerID + "\n" + expires;
        // 使用AppKey(AppID的MD5小写十六进制)对签名串做HMAC-SHA1,再Base64编码

        byte[] appIdBytes = AppID.getBytes("UTF-8");
        byte[] enMD5Bytes = XLNUtil.encryptMD5(appIdBytes);
        // The HMAC key is the lowercase hex of AppID's MD5, so the signature depends only on AppID
        // and the signed fields.
        String appKey = XLNUtil.toHex(enMD5Bytes).toLowerCase();

        byte[] signatureBytes = signature.getBytes("UTF-8");
        String hmacStr = XLNUtil.hmacSha1(signatureBytes,appKey.getBytes());
        // XLNUtil.hmacSha1 returns a String, and that string's UTF-8 bytes are what gets Base64
        // encoded.
        String b64Str = Base64.encodeToString(hmacStr.getBytes("UTF-8"),Base64.DEFAULT);


        String finalUrl = DownloadURL+"?AppId="+AppID+"&ServerId="+ServerID+"&Expires="+expires+"&Signature="+b64Str;
        return finalUrl;
    }

    public String getDownloadMediaFileUrlStringWithUrl(String DownloadMediaFileURL, String AppID, String MediaID, String FileType) throws Exception {
        String expires = String.valueOf(System.currentTimeMillis());

        String method = "GET";
        String signature = method + "\n" + AppID + "\n" + MediaID + "\n" + expires;
        // 使用AppKey(AppID的MD5小写十六进制)对签名串做HMAC-SHA1,再Base64编码

        byte[] appIdBytes = AppID.getBytes("UTF-8");
        byte[] enMD5Bytes = XLNUtil.encryptMD5(appIdBytes);
        String appKey = XLNUtil.toHex(enMD5Bytes).toLowerCase();

        byte[] signatureBytes = signature.getBytes("UTF-8");
        String hmacStr = XLNUtil.hmacSha1(signatureBytes,appKey.getBytes());
        String b64Str = Base64.encodeToString(hmacStr.getBytes("UTF-8"),Base64.DEFAULT);


        // Unlike getDownloadUrlString, this appends a fixed service path to the base URL and names
        // the key AppID rather than AppId. It also adds FileType, which is not part of the signed
        // string.
        String finalUrl = DownloadMediaFileURL+"/aliyun_file_manager/service/Download.php?AppID="+AppID+"&MediaID="+MediaID+"&Expires="+expires+"&FileType="+FileType+"&Signature="+b64Str;
        return finalUrl;
    }

    public String getDeleteMediaFileUrlStringWithUrl(String DeleteMediaFileURL, String AppID, String MediaID, String FileType) throws Exception {
        String expires = String.valueOf(System.currentTimeMillis());

        String method = "GET";
        String signature = method + "\n" + AppID + "\n" + MediaID + "\n" + expires;
        // 使用AppKey(AppID的MD5小写十六进制)对签名串做HMAC-SHA1,再Base64编码

        byte[] appIdBytes = AppID.getBytes("UTF-8");
        byte[] enMD5Bytes = XLNUtil.encryptMD5(appIdBytes);
        String appKey = XLNUtil.toHex(enMD5Bytes).toLowerCase();

        byte[] signatureBytes = signature.getBytes("UTF-8");
        String hmacStr = XLNUtil.hmacSha1(signatureBytes,appKey.getBytes());
        String b64Str = Base64.encodeToString(hmacStr.getBytes("UTF-8"),Base64.DEFAULT);


        // Signed the same way as the media download URL; only the service path differs.
        String finalUrl = DeleteMediaFileURL+"/aliyun_file_manager/service/Delete.php?AppID="+AppID+"&MediaID="+MediaID+"&Expires="+expires+"&FileType="+FileType+"&Signature="+b64Str;
        return finalUrl;
    }

    private class ConnectionTask extends AsyncTask<String, Void, byte[]> {
        int m_errorCode = 0;

        @Override
        protected byte[] doInBackground(String... params) {
            byte[] ret = null;
            String downloadUrl = params[0];
            try {
                URL url = null;
                url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Only status 200 counts as success. Any other status sets XLN_ERROR_NORESPONSE,
                // and an exception while connecting or reading sets XLN_SERVER_REQUEST_FAIL.
                int rescode = conn.getResponseCode();
                if (rescode == 200) {
                    InputStream inputStream = conn.getInputStream();
                    ret = XLNUtil.readInputStream(inputStream);
                } else {
                    m_errorCode = XLNConfig.XLN_ERROR_NORESPONSE;
                }
                conn.disconnect();
            } catch (Exception e) {
                m_errorCode = XLNConfig.XLN_SERVER_REQUEST_FAIL;
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(byte[] data) {
            super.onPostExecute(data);

            // The outcome is decided by the error code alone; the returned array is not checked.
            if (m_errorCode == 0) {
                if (delegate != null) {
                    delegate.fileDownLoadOver(data);
                }
            } else {
                if (delegate != null) {
                    delegate.fileDownLoadFail(m_errorCode);
                }
            }
        }

    }
}

/*
 * Uploads bytes by HTTP POST on a background task and builds signed upload URLs. The builders sign
 * a newline-joined string of POST, AppID, the lowercase hex MD5 of the file data and the current
 * time in milliseconds. They use HMAC-SHA1 keyed by the hex MD5 of AppID, so each URL is tied to
 * the exact byte array it was built from. uploadFile stores the delegate and starts a
 * ConnectionTask, which posts the data and reports either a parsed JSON reply or an error code.
 */
package oceania.solomon.makira.connection;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNUtil;

import org.json.JSONObject;

public class XLNFileUpLoad {
    /**
     * Read only when a task finishes. A later uploadFile call on this instance replaces it for any
     * task still running.
     */
    private XLNFileUpLoadDelegate delegate;

    public void uploadFile(String url, byte[] data, XLNFileUpLoadDelegate fileUpLoadDelegate) {
        this.delegate = fileUpLoadDelegate;

        // The URL is passed as bytes so that both task parameters share the byte[] type;
        // doInBackground turns it back into a String with the default charset.
        new ConnectionTask().executeOnExecutor(XLNConnection.FULL_TASK_EXECUTOR, url.getBytes(), data);
    }

    public String getUploadUrlString(String AppID, String UploadURL, byte[] data, boolean changeHead) throws Exception {
        String expires = String.valueOf(System.currentTimeMillis());

        String method = "POST";
        // 把文件的二进制流进行MD5
        byte[] enMediaMD5Bytes = XLNUtil.encryptMD5(data);
        String enMediaMD5 = XLNUtil.toHex(enMediaMD5Bytes).toLowerCase();

        // For AppID A1, the signed string is POST, A1, the data's MD5 hex and the timestamp, one
        // per line.
        String signature = method + "\n" + AppID + "\n" + enMediaMD5 + "\n" + expires;

        byte[] appIdBytes = AppID.getBytes("UTF-8");
        byte[] enMD5Bytes = XLNUtil.encryptMD5(appIdBytes);
        String appKey = XLNUtil.toHex(enMD5Bytes).toLowerCase();

        byte[] signatureBytes = signature.getBytes("UTF-8");
        String hmacStr = XLNUtil.hmacSha1(signatureBytes,appKey.getBytes());
        String b64Str = Base64.encodeToString(hmacStr.getBytes("UTF-8"),Base64.DEFAULT);



        // changeHead true is sent as IsChange=1 and false as IsChange=0. The flag is not part of
        // the signature.
        int isChange = 0;

        if (changeHead) {
            isChange = 1;
        }

        String finalUrl = UploadURL+"?AppId="+AppID+"&Expires="+expires+"&IsChange="+isChange+"&Signature="+b64Str;
        return finalUrl;
    }

    public String getUploadMediaFileUrlStringWithUrl(String UploadMediaFileURL, String AppID, byte[] data, String FileType) throws Exception {
        String expires = String.valueOf(System.currentTimeMillis());

        String method = "POST";
        // 把文件的二进制流进行MD5
        byte[] enMediaMD5Bytes = XLNUtil.encryptMD5(data);
        String enMediaMD5 = XLNUtil.toHex(enMediaMD5Bytes).toLowerCase();

        String signature = method + "\n" + AppID + "\n" + enMediaMD5 + "\n" + expires;

        byte[] appIdBytes = AppID.getBytes("UTF-8");
        byte[] enMD5Bytes = XLNUtil.encryptMD5(appIdBytes);
        String appKey = XLNUtil.toHex(enMD5Bytes).toLowerCase();

        byte[] signatureBytes = signature.getBytes("UTF-8");
        String hmacStr = XLNUtil.hmacSha1(signatureBytes,appKey.getBytes());
        String b64Str = Base64.encodeToString(hmacStr.getBytes("UTF-8"),Base64.DEFAULT);

        // FileType is sent in the query but not signed, and the fixed service path is appended to
        // the base URL.
        String finalUrl = UploadMediaFileURL + "/aliyun_file_manager/service/Upload.php?AppID=" + AppID + "&Expires=" + expires + "&FileType=" + FileType + "&Signature=" + b64Str;
        return finalUrl;
    }

    private class ConnectionTask extends AsyncTask<byte[], Void, JSONObject> {
        int m_errorCode = 0;

        @Override
        protected JSONObject doInBackground(byte[]... params) {
            JSONObject ret = null;
            try {
                String uploadUrl = new String(params[0]);
                byte[] data = params[1];
                URL url = new URL(uploadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                // A null data array gives a Content-Length of 0, but the write below then throws,
                // and the task reports XLN_SERVER_REQUEST_FAIL.
                conn.setRequestProperty("Content-Length", data == null ? "0" : String.valueOf(data.length));
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setRequestMethod("POST");
                OutputStream output = conn.getOutputStream();
                output.write(data);
                output.close();

                int rescode = conn.getResponseCode();
                if (rescode == 200) {
                    InputStream inputStream = conn.getInputStream();
                    byte[] response = XLNUtil.readInputStream(inputStream);
                    String sResponse = new String(response);

                    JSONObject obj = new JSONObject(sResponse);
                    // ErrorCode arrives as a string and is parsed. A non-zero value, or one that
                    // fails to parse, becomes XLN_SERVER_REQUEST_FAIL; only zero keeps the reply
                    // object.
                    int errorCode = Integer.parseInt(obj.getString("ErrorCode"));
                    if (errorCode != 0) {
                        m_errorCode = XLNConfig.XLN_SERVER_REQUEST_FAIL;
                    } else {
                        ret = obj;
                    }
                } else {
                    // Any HTTP status other than 200 is reported as XLN_ERROR_NORESPONSE.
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
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // Success needs both a zero error code and a non-null reply object.
            if (m_errorCode == 0 && response != null) {
                if (delegate != null) {
                    delegate.fileUpLoadOver(response);
                }
            } else {
                if (delegate != null) {
                    delegate.fileUpLoadFail(m_errorCode);
                }
            }
        }
    }
}

/*
 * Sends HTTP or HTTPS requests in the background and hands the reply to a delegate on completion,
 * either as parsed JSON or as a raw string. Each call packs url, body, an encryption flag and a
 * key into an AsyncTask run on a shared cached pool. When the flag is on, the body goes through
 * XLNUtil.encryptAES with a key derived by encryptMD5, and the reply is decrypted with the same
 * key. Cookies stored for the URL in the android.webkit CookieManager go out with the request, and
 * a Set-Cookie reply header is saved back and persisted. Failures become integer error codes
 * passed to the error callback.
 */
package oceania.solomon.makira.connection;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNLogger;
import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.XLNUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNConnection {

    /**
     * A cached pool lets concurrent requests each get a thread instead of queueing behind
     * AsyncTask's default serial executor.
     */
    static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Only the latest delegate is kept; a request still in flight reports to whichever delegate is
     * set when it finishes.
     */
    private XLNConnectionDelegate m_delegate = null;
    private XLNConnectionDataDelegate m_dataDelegate = null;

    /**
     * When true, each request gets a non-empty flag string, which turns on encryption of the body
     * and decryption of the reply.
     */
    private boolean isResponseNeedDecrypt = true;

    public boolean isResponseNeedDecrypt() {
        return isResponseNeedDecrypt;
    }

    public void setResponseNeedDecrypt(boolean responseNeedDecrypt) {
        isResponseNeedDecrypt = responseNeedDecrypt;
    }

    /**
     * Uses the built-in default key and whatever delegate was set earlier through setDelegate.
     */
    public void connectionWithUrl(String url,String param){
        ConnectionTask _task = new ConnectionTask();
        // The task only checks this string's length, so any non-empty value means encrypt.
        String decryptStr = isResponseNeedDecrypt?"11":"";
        _task.executeOnExecutor(FULL_TASK_EXECUTOR,url,param,decryptStr,"YOUR_DEFAULT_KEY");
    }

    /**
     * Passes the key unchanged, so a null key fails inside the task when its bytes are taken and
     * is reported as XLN_ERROR_NETWORK.
     */
    void connectionWithUrl(String url,String param,String key){
        ConnectionTask _task = new ConnectionTask();
        String decryptStr = isResponseNeedDecrypt?"11":"";
        _task.executeOnExecutor(FULL_TASK_EXECUTOR,url,param,decryptStr,key);
    }

    public void connectionWithUrl(String url,String param,String key,XLNConnectionDelegate delegate){
        m_delegate = delegate;
        String _key = "YOUR_DEFAULT_KEY";
        // A null or empty key falls back to the default, unlike the package-private overload.
        if(key!=null && key.length()!=0) {
            _key = key;
        }
        ConnectionTask _task = new ConnectionTask();
        String decryptStr = isResponseNeedDecrypt?"11":"";
        _task.executeOnExecutor(FULL_TASK_EXECUTOR,url,param,decryptStr,_key);
    }

    /**
     * Same request as above, but the reply reaches the data delegate as an unparsed string, and
     * HTTP 403 gets its own error code.
     */
    public void connectionDataWithUrl(String url, String param, String key, XLNConnectionDataDelegate delegate) {
        m_dataDelegate = delegate;
        String _key = "YOUR_DEFAULT_KEY";
        if(key!=null && key.length()!=0) {
            _key = key;
        }
        ConnectionDataTask _task = new ConnectionDataTask();
        String decryptStr = isResponseNeedDecrypt?"11":"";
        _task.executeOnExecutor(FULL_TASK_EXECUTOR,url,param,decryptStr,_key);
    }

    public void setDelegate(XLNConnectionDelegate delegate){
        m_delegate = delegate;
    }

    /**
     * Each callback helper silently skips the call when no delegate of its kind is set.
     */
    private void connectionOverWithJson(JSONObject json) throws JSONException {
        if(m_delegate!=null) m_delegate.onConnectionOver(json);
    }
    private void connectionOverWithError(int errorCode){
        if(m_delegate!=null) m_delegate.onConnectionOverError(errorCode);
    }

    private void connectionDataOverWithData(String json) {
        if(m_dataDelegate!=null) m_dataDelegate.onConnectionOver(json);
    }
    private void connectionDataOverWithError(int errorCode){
        if(m_dataDelegate!=null) m_dataDelegate.onConnectionOverError(errorCode);
    }

    /**
     * Arguments are positional: url, body, encryption flag, key; the result is the parsed JSON or
     * null, with m_errorCode telling onPostExecute which callback to use.
     */
    @SuppressLint("StaticFieldLeak")
    private class ConnectionTask extends AsyncTask<String, Integer, JSONObject> {

        /**
         * 0 means success; set on a non-200 status, a non-zero server ErrorCode, or any exception.
         */
        int m_errorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            // Initialising with null key and trust managers uses the platform defaults; the
            // context's socket factory is applied to HTTPS connections only.
            SSLContext sc = null;
            try {
                sc = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            try {
                // 使用系统默认的证书校验
                sc.init(null, null, new java.security.SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            String url = strings[0];
            String input = strings[1];
            // Any non-empty third argument selects encryption; an empty one leaves body and reply
            // as plain bytes.
            int decryptInt = strings[2].length()>0?1:0;
            String decryptPassword = strings[3];

            JSONObject jobj = null;
            try {
                // The bytes derived from the key here serve as the key for both encryptAES on the
                // body and decryptAES on the reply.
                byte[] md5Password = XLNUtil.encryptMD5(decryptPassword.getBytes());
                byte[] content = null;
                // A null or empty body leaves content null, so nothing is written and
                // Content-Length is 0.
                if((decryptInt == 1)){
                    if(input!=null && input.length()>0) {
                        content = XLNUtil.encryptAES(input.getBytes(), md5Password);
                    }
                }else{
                    if(input!=null && input.length()>0) {
                        content = input.getBytes();
                    }
                }

                // openConnection chooses the class from the scheme; anything not HTTPS is cast to
                // HttpURLConnection, so a non-HTTP URL ends in the exception handler as a network
                // error.
                URLConnection request = new URL((url)).openConnection();
                HttpsURLConnection request_https = null;
                HttpURLConnection request_http = null;
                int request_code = 0;

                if(request instanceof HttpsURLConnection){
                    request_https = (HttpsURLConnection)request;
                }else{
                    request_http= (HttpURLConnection)request;
                }

                if(request_https != null){
                    request_https.setSSLSocketFactory(sc.getSocketFactory());
                }

                request.setRequestProperty("accept", "*/*");
                request.setRequestProperty("connection", "Keep-Alive");

                CookieSyncManager.createInstance(XLNUnityAndroidLib.getActivity()); //Create a singleton CookieSyncManager within a context
                CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance
                String cookie = cookieManager.getCookie(url); // Get cookie for the website's domain

                // Cookies held for this URL, including any saved from an earlier Set-Cookie reply,
                // are sent along.
                if(cookie!=null)
                {
                    request.setRequestProperty("cookie", cookie);
                }

                request.setRequestProperty("Content-Length", (content == null ? "0" : String.valueOf(content.length)));
                request.setDoInput(true);

                // Asking for an output stream turns the default GET into a POST, so only requests
                // with a body are posted.
                if (content != null) {
                    request.setDoOutput(true);
                    OutputStream outputStream = request.getOutputStream();
                    outputStream.write(content);
                    outputStream.close();
                }

                // getResponseCode sends the request if it has not gone yet; the Set-Cookie value
                // from getHeaderField is saved for the URL and persisted with flush on API 21 and
                // later, or CookieSyncManager.sync before that.
                if(request_https!=null){
                    request_code = request_https.getResponseCode();
                    String setCookies = request_https.getHeaderField("Set-Cookie");
                    if(setCookies != null) {
                        CookieManager.getInstance().setCookie(url, setCookies);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().flush();
                        } else {
                            CookieSyncManager.createInstance(XLNUnityAndroidLib.getActivity());
                            CookieSyncManager.getInstance().sync();
                        }
                    }
                }else if(request_http!=null){
                    request_code = request_http.getResponseCode();
                    String setCookies = request_http.getHeaderField("Set-Cookie");
                    if(setCookies != null) {
                        CookieManager.getInstance().setCookie(url, setCookies);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().flush();
                        } else {
                            CookieSyncManager.createInstance(XLNUnityAndroidLib.getActivity());
                            CookieSyncManager.getInstance().sync();
                        }
                    }
                }

                // Only status 200 is read; any other status yields XLN_ERROR_NORESPONSE and a null
                // result.
                if(request_code == 200) {
                    byte[] receivedData = XLNUtil.readInputStream(request.getInputStream());

                    XLNLogger.i("xxx",new String(receivedData));

                    if((decryptInt == 1)){
                        byte[] decryptData = XLNUtil.decryptAES(receivedData, md5Password);
                        String _str = new String(decryptData);
                        jobj = new JSONObject(_str);
                        // The decrypted JSON must carry an ErrorCode parsable as an int; a value
                        // such as 3 maps to 50002 and drops the JSON, while a missing or
                        // non-numeric ErrorCode throws and becomes a network error.
                        int errorCode = Integer.parseInt(jobj.getString("ErrorCode"));
                        if(errorCode != 0){
                            System.out.println("后台错误码: " + errorCode);
                            m_errorCode = 50002;
                            jobj = null;
                        }
                    }else{
                        // Plain replies are parsed as JSON with no ErrorCode check.
                        String _str = new String(receivedData);
                        jobj = new JSONObject(_str);
                    }
                } else {
                    m_errorCode = XLNConfig.XLN_ERROR_NORESPONSE;
                }
                ((HttpURLConnection) request).disconnect();
            } catch (Exception e) {
                // Any exception while building, sending, reading, decrypting or parsing ends as
                // XLN_ERROR_NETWORK with a null result.
                m_errorCode = XLNConfig.XLN_ERROR_NETWORK;
                e.printStackTrace();
            }
            return jobj;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // Runs on the main thread; success needs both a zero code and non-null JSON, otherwise
            // the error callback receives m_errorCode.
            if(m_errorCode == 0 && json!=null){
                try {
                    connectionOverWithJson(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                connectionOverWithError(m_errorCode);
            }
        }
    }

    /**
     * Follows the same request steps as ConnectionTask, but returns the reply text as-is after
     * optional decryption, with no JSON parsing or ErrorCode check.
     */
    @SuppressLint("StaticFieldLeak")
    private class ConnectionDataTask extends AsyncTask<String, Integer, String> {

        int m_errorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            SSLContext sc = null;
            try {
                sc = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            try {
                // 使用系统默认的证书校验
                sc.init(null, null, new java.security.SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            String url = strings[0];
            String input = strings[1];
            int decryptInt = strings[2].length()>0?1:0;
            String decryptPassword = strings[3];

            String jsonData = null;
            try {
                byte[] md5Password = XLNUtil.encryptMD5(decryptPassword.getBytes());
                byte[] content = null;
                if((decryptInt == 1)){
                    if(input!=null && input.length()>0) {
                        content = XLNUtil.encryptAES(input.getBytes(), md5Password);
                    }
                }else{
                    if(input!=null && input.length()>0) {
                        content = input.getBytes();
                    }
                }

                URLConnection request = new URL((url)).openConnection();
                HttpsURLConnection request_https = null;
                HttpURLConnection request_http = null;
                int request_code = 0;

                if(request instanceof HttpsURLConnection){
                    request_https = (HttpsURLConnection)request;
                }else{
                    request_http= (HttpURLConnection)request;
                }

                if(request_https != null){
                    request_https.setSSLSocketFactory(sc.getSocketFactory());
                }

                request.setRequestProperty("accept", "*/*");
                request.setRequestProperty("connection", "Keep-Alive");

                CookieSyncManager.createInstance(XLNUnityAndroidLib.getActivity()); //Create a singleton CookieSyncManager within a context
                CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance
                String cookie = cookieManager.getCookie(url); // Get cookie for the website's domain

                if(cookie!=null)
                {
                    request.setRequestProperty("cookie", cookie);
                }

                request.setRequestProperty("Content-Length", (content == null ? "0" : String.valueOf(content.length)));
                request.setDoInput(true);

                if (content != null) {
                    request.setDoOutput(true);
                    OutputStream outputStream = request.getOutputStream();
                    outputStream.write(content);
                    outputStream.close();
                }

                if(request_https!=null){
                    request_code = request_https.getResponseCode();
                    String setCookies = request_https.getHeaderField("Set-Cookie");
                    if(setCookies != null) {
                        CookieManager.getInstance().setCookie(url, setCookies);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().flush();
                        } else {
                            CookieSyncManager.createInstance(XLNUnityAndroidLib.getActivity());
                            CookieSyncManager.getInstance().sync();
                        }
                    }
                }else if(request_http!=null){
                    request_code = request_http.getResponseCode();
                    String setCookies = request_http.getHeaderField("Set-Cookie");
                    if(setCookies != null) {
                        CookieManager.getInstance().setCookie(url, setCookies);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().flush();
                        } else {
                            CookieSyncManager.createInstance(XLNUnityAndroidLib.getActivity());
                            CookieSyncManager.getInstance().sync();
                        }
                    }
                }

                if(request_code == 200) {
                    byte[] receivedData = XLNUtil.readInputStream(request.getInputStream());

                    XLNLogger.i("xxx",new String(receivedData));

                    if((decryptInt == 1)){
                        byte[] decryptData = XLNUtil.decryptAES(receivedData, md5Password);
                        jsonData = new String(decryptData);
                    }else{
                        jsonData = new String(receivedData);
                    }
                } else if(request_code == 403){
                    m_errorCode = XLNConfig.XLN_ERROR_RESPONSE_403;
                } else {
                    m_errorCode = XLNConfig.XLN_ERROR_NORESPONSE;
                }
                ((HttpURLConnection) request).disconnect();
            } catch (Exception e) {
                m_errorCode = XLNConfig.XLN_ERROR_NETWORK;
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A 200 reply always yields a string here, so the data delegate can receive an empty
            // body as success.
            if(m_errorCode == 0 && s!=null){
                connectionDataOverWithData(s);
            }else{
                connectionDataOverWithError(m_errorCode);
            }
        }
    }
}

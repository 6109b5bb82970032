/*
 * Connects Unity scripts to XLNCameraUtil. cameraCapture stores two script callback names on a
 * lazily created singleton, makes it the camera delegate, and starts a capture. captureOver turns
 * the photo into a JPEG at quality 100 and then into Base64 text. captureError turns the code into
 * a string. Both build JSON with XLNUnityUtil.createLuaCallBackJsonString and deliver it to the
 * callCB method of XLNNativeController through UnityPlayer.UnitySendMessage.
 */
package oceania.solomon.makira;

import android.graphics.Bitmap;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class XLNCameraUtilUnity implements XLNCameraUtil.XLNCameraUtilDelegate {
    /**
     * Volatile so that the double-checked lock in sharedInstance gives other threads a fully built
     * object.
     */
    private static volatile XLNCameraUtilUnity instance = null;
    public static XLNCameraUtilUnity sharedInstance() {
        if(instance == null) {
            synchronized (XLNCameraUtilUnity.class) {
                if(instance == null) {
                    instance = new XLNCameraUtilUnity();
                }
            }
        }

        return instance;
    }

    private String captureOverCBName;
    private String captureErrorCBName;

    /**
     * Names are stored before the capture starts because a missing permission makes XLNCameraUtil
     * call captureError during cameraCapture itself.
     */
    public static void cameraCapture(String captureOverCBName, String captureErrorCBName) {
        XLNCameraUtilUnity.sharedInstance().setCaptureOverCBName(captureOverCBName);
        XLNCameraUtilUnity.sharedInstance().setCaptureErrorCBName(captureErrorCBName);

        XLNCameraUtil.sharedInstance().setDelegate(XLNCameraUtilUnity.sharedInstance());
        // A null Activity makes XLNCameraUtil fall back to XLNUnityAndroidLib.getActivity().
        XLNCameraUtil.sharedInstance().cameraCapture(null);
    }

    public String getCaptureOverCBName() {
        return captureOverCBName;
    }

    public void setCaptureOverCBName(String captureOverCBName) {
        this.captureOverCBName = captureOverCBName;
    }

    public String getCaptureErrorCBName() {
        return captureErrorCBName;
    }

    public void setCaptureErrorCBName(String captureErrorCBName) {
        this.captureErrorCBName = captureErrorCBName;
    }

    @Override
    public void captureOver(Bitmap bitmap) {

        // 通过 base64 编码来把图片传递给 lua 层做处理
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail but also gives the largest string to pass through
        // UnitySendMessage.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks, so the script side receives a
        // multi-line string.
        String base64String = Base64.encodeToString(bytes, Base64.DEFAULT);

        ArrayList<XLNCallBackParam> paramList = new ArrayList<>();
        paramList.add(new XLNCallBackParam(base64String, 2));

        String callBackJsonString = XLNUnityUtil.createLuaCallBackJsonString(XLNCameraUtilUnity.sharedInstance().getCaptureOverCBName(), paramList);
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackJsonString);
    }

    @Override
    public void captureError(int error) {

        ArrayList<XLNCallBackParam> paramList = new ArrayList<>();
        // For example, XLN_CAMERA_AUTHORIZATION arrives as the text 110002 tagged 1.
        paramList.add(new XLNCallBackParam(String.valueOf(error), 1));

        String callBackJsonString = XLNUnityUtil.createLuaCallBackJsonString(XLNCameraUtilUnity.sharedInstance().getCaptureErrorCBName(), paramList);
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackJsonString);
    }
}

/*
 * Unity bridge for the photo picker: openPhotoPicker stores the lua callback names, makes this
 * singleton XLNPhotoPicker's delegate and opens the picker on XLNUnityAndroidLib's Activity. A
 * picked bitmap is JPEG-encoded, turned into Base64 and sent as one string argument to "callCB" on
 * "XLNNativeController"; a cancel sends the cancel name with no arguments.
 */
package oceania.solomon.makira;

import android.graphics.Bitmap;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 为了与unity交互而设计的辅助类
 */
public class XLNPhotoPickerUnity implements XLNPhotoPicker.XLNPhotoPickerDelegate{


    //单例
    private static volatile XLNPhotoPickerUnity instance = null;
    public static XLNPhotoPickerUnity sharedInstance() {
        if (instance == null) {
            synchronized (XLNPhotoPickerUnity.class) {
                if (instance == null)
                    instance = new XLNPhotoPickerUnity();
            }

        }
        return instance;
    }


    //lua回调名称
    private String pickOverCBName;
    private String pickCancelCBName;

    public String getPickOverCBName() {
        return pickOverCBName;
    }

    public void setPickOverCBName(String pickOverCBName) {
        this.pickOverCBName = pickOverCBName;
    }

    public String getPickCancelCBName() {
        return pickCancelCBName;
    }

    public void setPickCancelCBName(String pickCancelCBName) {
        this.pickCancelCBName = pickCancelCBName;
    }



    /**
     * 调用static方式打开选择器，此调用会设置代理
     */
    public static void openPhotoPicker(String overCBName, String cancelCBName)
    {
        XLNPhotoPickerUnity.sharedInstance().setPickOverCBName(overCBName);
        XLNPhotoPickerUnity.sharedInstance().setPickCancelCBName(cancelCBName);
        // Set before opening, so this pick's result comes back here rather than to an earlier
        // delegate.
        XLNPhotoPicker.sharedInstance().setDelegate(XLNPhotoPickerUnity.sharedInstance());
        XLNPhotoPicker.sharedInstance().openPhotoPicker(null);
    }


    @Override
    public void pickOver(Bitmap bitMap)
    {
        //转化为base64

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail; the input is the 600-pixel-wide copy from
        // XLNPhotoPicker, which limits its width but not its height.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100,os);
        byte[] byteArray = os.toByteArray();

        // Base64.DEFAULT wraps its output with line breaks, so the lua side gets a multi-line
        // string.
        String imageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

        ArrayList<XLNCallBackParam> arrParams = new ArrayList<XLNCallBackParam>();
        arrParams.add(new XLNCallBackParam(imageBase64, 2));

        //调用带参数的lua回调函数
        UnityPlayer.UnitySendMessage("XLNNativeController","callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNPhotoPickerUnity.sharedInstance().getPickOverCBName(),arrParams));
    }

    @Override
    public void pickCancel()
    {
        ArrayList<XLNCallBackParam> arrParams = new ArrayList<XLNCallBackParam>();

        //调用带参数的lua回调函数
        UnityPlayer.UnitySendMessage("XLNNativeController","callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNPhotoPickerUnity.sharedInstance().getPickCancelCBName(),arrParams));
    }

}

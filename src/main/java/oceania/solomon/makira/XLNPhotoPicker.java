/*
 * Lets the user pick one photo with the PhotoPicker library and hands a 600-pixel-wide scaled
 * bitmap to one shared delegate. openPhotoPicker starts the picker on the given Activity, or on
 * XLNUnityAndroidLib's when null. The result only comes back once the host Activity passes its own
 * results into onActivityResult. A non-OK result or a file that cannot be decoded calls pickCancel
 * instead.
 */
package oceania.solomon.makira;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

/**
 * 这个类的作用是提供一个图片选择类
 */
public class XLNPhotoPicker {

    //单例
    private static volatile XLNPhotoPicker instance = null;
    /**
     * Single listener, replaced by each setDelegate; XLNPhotoPickerUnity sets itself here before
     * opening the picker.
     */
    private XLNPhotoPickerDelegate delegate;

    public static XLNPhotoPicker sharedInstance() {
        if (instance == null) {
            synchronized (XLNPhotoPicker.class) {
                if (instance == null)
                    instance = new XLNPhotoPicker();
            }

        }
        return instance;
    }


    /**
     * 打开相册选择器进行选
     *
     * @param activity Activity的实例，如果不提供可以传入null
     */
    public void openPhotoPicker(Activity activity) {

        Activity nowActivity;
        if (activity == null) {
            nowActivity = XLNUnityAndroidLib.getActivity();
        }
        else {
            nowActivity = activity;
        }




        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(false)
                .setPreviewEnabled(true)
                .setShowGif(false)
                .start(nowActivity);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        //选择器与预览的请求码
        if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666) {
            if (resultCode == Activity.RESULT_OK) {

                // An OK result with null data calls neither pickOver nor pickCancel.
                if (data != null) {
                    ArrayList<String> arrPhotos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);

                    // Only the first path is read, matching the one-photo limit set when the
                    // picker opened.
                    Bitmap bm = BitmapFactory.decodeFile(arrPhotos.get(0));
                    // A file the decoder cannot read counts as a cancel.
                    if (bm == null) {
                        if (this.delegate != null) {
                            this.delegate.pickCancel();
                        }
                        return;
                    }
                    int width = 600;
                    // Keeps the aspect ratio: 1200×900 gives 600 / 1200 × 900 = 450, and 300×400
                    // is scaled up to 600×800. The float cast matters, as integer 600 / 1200 is 0
                    // and would give height 0.
                    int height = (int) ((float) width / bm.getWidth() * bm.getHeight());
                    Bitmap scaledBm;

                    scaledBm = Bitmap.createScaledBitmap(bm, width, height, true);

                    // The source bitmap is recycled once the scaled copy exists, unless it is
                    // already 600 wide and so is the copy itself; only the scaled one goes to the
                    // delegate.
                    if (scaledBm != bm) {
                        bm.recycle();
                    }

                    if (this.delegate != null) {
                        this.delegate.pickOver(scaledBm);
                    }
                }

            } else {
                if (this.delegate != null) {
                    this.delegate.pickCancel();
                }
            }
        }
    }

    /**
     * 定义一个接口用来通知访问类用户选择的情况，包括图片的信息等
     */
    public interface XLNPhotoPickerDelegate {
        void pickOver(Bitmap bitMap);

        void pickCancel();
    }

    public XLNPhotoPickerDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(XLNPhotoPickerDelegate delegate) {
        this.delegate = delegate;
    }
}

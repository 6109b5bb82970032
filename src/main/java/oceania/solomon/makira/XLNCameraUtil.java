/*
 * Takes a photo with the device camera app and hands the result to a single delegate.
 * cameraCapture uses the given Activity, or XLNUnityAndroidLib.getActivity() when it is null. On
 * Android M and later it first checks storage and camera permissions, requests any that are
 * missing, and reports XLN_CAMERA_AUTHORIZATION right away. Otherwise it creates an
 * ImageCaptureManager and starts the capture intent with request code 144. The host must pass
 * activity results to onActivityResult, which decodes the saved file, scales it to 600 pixels
 * wide, and calls captureOver, or else reports XLN_CAMERA_CANCEL. The delegate, Activity and
 * capture manager are shared fields, so only the latest capture is tracked.
 */
package oceania.solomon.makira;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.ImageCaptureManager;

public class XLNCameraUtil {
    /**
     * Volatile so that the double-checked lock in sharedInstance gives other threads a fully built
     * object.
     */
    private static volatile XLNCameraUtil instance = null;
    /**
     * Each path of cameraCapture and onActivityResult that ends a capture calls exactly one of
     * these, but only when a delegate is set. captureOver receives the scaled bitmap, not the
     * full-size decode.
     */
    public interface XLNCameraUtilDelegate {
        void captureOver(Bitmap bitmap);
        void captureError(int error);
    }
    public static XLNCameraUtil sharedInstance() {
        if(instance == null) {
            synchronized (XLNCameraUtil.class) {
                if(instance == null) {
                    instance = new XLNCameraUtil();
                }
            }
        }

        return instance;
    }
    private XLNCameraUtilDelegate delegate;
    /**
     * Used for the permission checks and to launch the camera, and replaced on every
     * cameraCapture.
     */
    private Activity app;
    /**
     * Created only once the permissions pass, and kept after the result so that onActivityResult
     * can read the photo path of the last capture started.
     */
    private ImageCaptureManager captureManager;

    public void cameraCapture(Activity app) {
        this.app = app;
        if(this.app == null) {
            this.app = XLNUnityAndroidLib.getActivity();
        }

        List<String> permissionList = new ArrayList<>();

        // check permission
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (this.app.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }

            // Nothing here resumes the capture once the user answers the request. The method
            // reports XLN_CAMERA_AUTHORIZATION and returns, so cameraCapture has to be called
            // again.
            if (permissionList.size() != 0) {
                //非M 版本直接就有权限了
                this.app.requestPermissions(permissionList.toArray(new String[permissionList.size()]), 0);

                // 如果没有权限，就会直接弹出提示框，不代表回调中已返回授权结果
                if(this.delegate != null) {
                    this.delegate.captureError(XLNConfig.XLN_CAMERA_AUTHORIZATION);
                }

                return;
            }
        }

        this.captureManager = new ImageCaptureManager(this.app);

        try {
            Intent intent = this.captureManager.dispatchTakePictureIntent();
            // Request code 144 must match the check in onActivityResult, or the result is ignored.
            this.app.startActivityForResult(intent, 144);
        } catch (IOException e) {
            // An IOException or a missing camera app is logged and ends the capture with
            // XLN_CAMERA_AVAILABLE.
            e.printStackTrace();
            if(this.delegate != null) {
                this.delegate.captureError(XLNConfig.XLN_CAMERA_AVAILABLE);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("PhotoPickerFragment", "No Activity Found to handle Intent", e);
            if(this.delegate != null) {
                this.delegate.captureError(XLNConfig.XLN_CAMERA_AVAILABLE);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can forward every activity result here.
        if(requestCode == 144) {
            // With no capture started in this process (the app was restarted) it is a failure.
            if(resultCode == Activity.RESULT_OK && this.captureManager != null) {
                // 将照片添加到相册中
                this.captureManager.galleryAddPic();

                // 取得图片并缩放到宽度 600
                Bitmap bitmap = BitmapFactory.decodeFile(this.captureManager.getCurrentPhotoPath());
                // A file that fails to decode is reported as XLN_CAMERA_CANCEL, the same code as a
                // cancelled capture.
                if(bitmap == null) {
                    if(this.delegate != null) {
                        this.delegate.captureError(XLNConfig.XLN_CAMERA_CANCEL);
                    }
                    return;
                }
                // Width is fixed at 600 and the height keeps the aspect ratio, truncated toward
                // zero. For example, a 1080x1920 photo gives 600 / 1080 * 1920 = 1066.67, so the
                // result is 600x1066. Photos narrower than 600 are enlarged.
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 600, (int) (600.0f / bitmap.getWidth() * bitmap.getHeight()), true);
                // The full-size decode is freed at once, unless it is already 600 wide and so is
                // the copy itself; only the scaled copy is handed on.
                if(newBitmap != bitmap) {
                    bitmap.recycle();
                }

                // 执行回调，回调内容是 cameral 拍的照片
                if(this.delegate != null) {
                    this.delegate.captureOver(newBitmap);
                }

            } else {
                // 取消或者失败
                if(this.delegate != null) {
                    this.delegate.captureError(XLNConfig.XLN_CAMERA_CANCEL);
                }
            }
        }
    }

    public XLNCameraUtilDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(XLNCameraUtilDelegate delegate) {
        this.delegate = delegate;
    }
}

// Stand-in for the DuoLiao SDK's DLImageObject: a picture to share.
package com.qidalin.hy.dlshare.modelmsg;

import android.graphics.Bitmap;

public class DLImageObject implements DLMediaMessage.IMediaObject {
    public final Bitmap bitmap;

    public DLImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

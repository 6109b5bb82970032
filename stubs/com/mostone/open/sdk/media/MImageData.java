// Stand-in for the MostOne SDK's MImageData: a picture to share.
package com.mostone.open.sdk.media;

import android.app.Activity;
import android.graphics.Bitmap;

public class MImageData {
    public final Bitmap bitmap;

    public MImageData(Activity activity, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

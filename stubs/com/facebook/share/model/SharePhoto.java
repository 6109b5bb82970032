// Stand-in for the Facebook SDK's SharePhoto: a picture with a caption.
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * This stub exposes public fields where the SDK's SharePhoto offers getters.
 */
public final class SharePhoto {
    public final Bitmap bitmap;
    public final String caption;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
        caption = builder.caption;
    }

    public static class Builder {
        private Bitmap bitmap;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}

// Stand-in for the Yuni SDK's ShareInfo: what a share carries.
package com.uneed.yunisdk.bean;

import android.graphics.Bitmap;

public class ShareInfo {
    public int type;
    public Bitmap image;
    public String title;
    public String desc;
    public String url;
}

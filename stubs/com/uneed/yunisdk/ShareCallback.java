// Stand-in for the Yuni SDK's ShareCallback.
package com.uneed.yunisdk;

import com.uneed.yunisdk.bean.ShareResult;

public interface ShareCallback {
    void callback(ShareResult result);
}

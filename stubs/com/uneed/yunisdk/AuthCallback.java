// Stand-in for the Yuni SDK's AuthCallback.
package com.uneed.yunisdk;

import com.uneed.yunisdk.bean.AuthResult;

public interface AuthCallback {
    void callback(AuthResult result);
}

// Stand-in for the MostOne SDK's MShareListener.
package com.mostone.open.sdk.listener;

import com.mostone.open.sdk.model.BeanMResp;

public interface MShareListener {
    void onResult(BeanMResp resp);
}

// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which no registry here serves and whose cloud
// service cannot be had: a small in-memory replacement (see TIMManager) with only what this code calls.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

/** The message extension's user config: wraps a config, keeping its listeners, and adds read receipts. */
public class TIMUserConfigMsgExt extends TIMUserConfig {
    boolean readReceipt;

    public TIMUserConfigMsgExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigMsgExt enableReadReceipt(boolean readReceipt) {
        this.readReceipt = readReceipt;
        return this;
    }
}

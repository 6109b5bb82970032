// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which no registry here serves and whose cloud
// service cannot be had: a small in-memory replacement (see TIMManager) with only what this code calls.
package com.tencent.imsdk;

public enum TIMElemType {
    /**
     * Only Text exists here; the real enum also has image, sound, custom and other kinds.
     */
    Text
}

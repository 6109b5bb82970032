package com.zaltetor.gztimunity;

/**
 * Callbacks for quitGroup; the result arrives asynchronously.
 */
interface GZTIMQuitGroupDelegate {
    /**
     * 退出群组失败
     * @param code 错误码
     * @param desc 错误描述
     */
    void quitGroupFail(int code, String desc);

    /**
     * 退出群组成功
     */
    void quitGroupSuccess();
}

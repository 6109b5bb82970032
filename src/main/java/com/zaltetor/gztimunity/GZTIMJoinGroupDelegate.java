package com.zaltetor.gztimunity;

/**
 * Callbacks for joinGroup; the result arrives asynchronously.
 */
interface GZTIMJoinGroupDelegate {
    /**
     * 加入群组失败
     * @param code 错误码
     * @param desc 错误描述
     */
    void joinGroupFail(int code, String desc);

    /**
     * 加入群组成功
     */
    void joinGroupSuccess();
}

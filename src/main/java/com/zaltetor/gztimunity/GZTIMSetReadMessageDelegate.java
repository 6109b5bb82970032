package com.zaltetor.gztimunity;

/**
 * Callbacks for setReadMessage on the current conversation.
 */
interface GZTIMSetReadMessageDelegate {
    /**
     * 标记会话为已读失败
     * @param code 错误码
     * @param desc 错误描述
     */
    void setReadMessageFail(int code, String desc);

    /**
     * 标记会话为已读成功
     */
    void setReadMessageSuccess();
}

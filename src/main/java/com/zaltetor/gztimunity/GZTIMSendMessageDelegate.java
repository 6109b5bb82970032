package com.zaltetor.gztimunity;

/**
 * Callbacks for sendTextMessage. messageId is the caller's own number, passed back unchanged.
 */
interface GZTIMSendMessageDelegate {
    /**
     * 发送失败
     * @param messageId 原始消息Id 用以保证原始消息成功或失败的回调唯一性
     * @param code 错误码
     * @param desc 错误描述
     */
    void sendFail(int messageId, int code, String desc);

    /**
     * 发送成功
     * @param messageId 原始消息Id 用以保证原始消息成功或失败的回调唯一性
     */
    void sendSuccess(int messageId);
}

package com.zaltetor.gztimunity;

/**
 * Callbacks for getLocalMessage. Both report the requested conversation type (1 = C2C, 2 = group)
 * and receiver, so replies can be matched to their requests.
 */
interface GZTIMGetLocalMessageDelegate {
    /**
     * 获取本地消息失败
     * @param code  错误码
     * @param desc  错误描述
     * @param conversationType  会话类型
     * @param conversationReceiver 消息接受者（可能为userId 也可能为 groupId）
     */
    void getLocalMessageFail(int code, String desc, int conversationType, String conversationReceiver);

    /**
     * 获取本地消息成功
     * string messages json 数组
     */
    void getLocalMessageSuccess(String messages, int conversationType, String conversationReceiver);
}

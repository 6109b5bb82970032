package com.zaltetor.gztimunity;

/**
 * Callbacks for login; the result arrives asynchronously.
 */
interface GZTIMLoginDelegate {
    /**
     * 登录失败
     * @param code 错误码
     * @param desc 错误描述
     */
    void gzTIMLoginFail(int code, String desc);

    /**
     * 登录成功
     */
    void gzTIMLoginSuccess();
}

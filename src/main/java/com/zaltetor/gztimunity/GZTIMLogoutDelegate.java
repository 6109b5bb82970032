package com.zaltetor.gztimunity;

/**
 * Callbacks for logout; the result arrives asynchronously.
 */
interface GZTIMLogoutDelegate {
    /**
     * 退出登录失败
     * @param code 错误码
     * @param desc 错误描述
     */
    void gzTIMLogoutFail(int code, String desc);

    /**
     * 退出登录成功
     */
    void gzTIMLogoutSuccess();
}

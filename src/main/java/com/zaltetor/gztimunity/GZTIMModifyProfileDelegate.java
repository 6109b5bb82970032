package com.zaltetor.gztimunity;

/**
 * Callbacks for modifySelfProfile; the result arrives asynchronously.
 */
interface GZTIMModifyProfileDelegate {
    /**
     * 资料修改失败
     * @param code 错误码
     * @param desc 错误描述
     */
    void modifyPofileFail(int code, String desc);

    /**
     * 资料修改成功
     */
    void modifyPofileSuccess();
}

package com.zaltetor.gztimunity;

/**
 * Callbacks for getUsersProfile. The success string always has a "userProfiles" array, which may
 * be empty.
 */
interface GZTIMGetUserProfileDelegate {
    /**
     * 获取用户资料失败
     * @param code 错误码
     * @param desc 错误描述
     */
    void getUserProfileFail(int code, String desc);

    /**
     * 获取用户资料成功
     * @param profiles 资料json数组，参考json数据格式为
     * {
     *   "userProfiles": [
     *     {
     *       "identifier":"user1",
     *       "nickname":"aaa",
     *       "faceURL":"http://xxx"
     *     },
     *     {
     *       "identifier":"xxx",
     *       "nickname":"bbb",
     *       "faceURL":"http://xxxyyy"
     *     }
     *   ]
     * }
     */
    void getUserProfileSuccess(String profiles);
}

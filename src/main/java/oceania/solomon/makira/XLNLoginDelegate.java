/*
 * Callback contract for login and binding results, each carrying one of the XLNLogin login type
 * constants.
 */
package oceania.solomon.makira;

/**
 * 登录回调接口
 */
public interface XLNLoginDelegate {
    //登录回调
    void loginSucceedCB(String strInfo, int loginType);
    void loginErrorCB(int errorCode, int loginType);

    //绑定回调
    void bindingSucceedCB(int loginType);
    void bindingFailCB(int errorCode, int loginType);

}

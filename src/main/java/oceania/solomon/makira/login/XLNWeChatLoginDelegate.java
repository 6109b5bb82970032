/*
 * Receives WeChat login results; XLNWeChat itself calls only weChatLoginErrorInfo, with XLNConfig
 * codes.
 */
package oceania.solomon.makira.login;

public interface XLNWeChatLoginDelegate {
	public void getWechatUserInfo(String callBackString);
	public void weChatLoginErrorInfo(int errorCode);
}

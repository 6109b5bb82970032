/*
 * Receives WeChat share results; XLNWeChat holds it through setShareDelegate and getShareDelegate.
 */
package oceania.solomon.makira.login;

public interface XLNWeChatShareDelegate {

    public void shareSuccess();
    public void shareFail(int errorCode);
}

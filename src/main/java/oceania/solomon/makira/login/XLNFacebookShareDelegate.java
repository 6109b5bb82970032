/*
 * Receives XLNFacebook's share results: success, or a cancel or failure code from XLNConfig.
 */
package oceania.solomon.makira.login;

public interface XLNFacebookShareDelegate {
    public void facebookShareSuccess();
    public void facebookShareFail(int errorCode);
}

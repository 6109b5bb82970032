/*
 * XLNFacebook calls faceBookLoginErrorInfo, bindingFacebookSuccess and bindingFacebookFail, with
 * codes from XLNConfig or the binding connection.
 */
package oceania.solomon.makira.login;

public interface XLNFacebookLoginDelegate {
	public void getFaceBookUserAndFriendInfo(String callBackString);
	public void faceBookLoginErrorInfo(int errorCode);
	public void bindingFacebookSuccess();
	public void bindingFacebookFail(int errorCode);
}

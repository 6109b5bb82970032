/*
 * Receives one token request's outcome: the token, or HTTP status.
 */
package oceania.solomon.makira;

public interface XLNAgoraUtilDelegate {

    public void onGetChannelToken(String channelToken);
    
    public void onGetChannelTokenError(int httpStatus);
}

/*
 * Receives the outcome of a media upload: an error code, or the new media id and URL.
 */
package oceania.solomon.makira.mediaFile;

public interface UploadMediaFileDelegate
{
    public void uploadMediaFileFail(int errorCode);
    public void uploadMediaFileSucceed(String mediaId, String url);
}

/*
 * Receives the outcome of a media file lookup: an error code or its URL.
 */
package oceania.solomon.makira.mediaFile;

public interface DownloadMediaFileDelegate
{
    public void downloadMediaFileFail(int errorCode);
    public void downloadMediaFileSucceed(String url);
}

/*
 * Receives the outcome of a media file delete: an error code or success.
 */
package oceania.solomon.makira.mediaFile;

public interface DeleteMediaFileDelegate
{
    public void deleteMediaFileFail(int errorCode);
    public void deleteMediaFileSucceed();
}

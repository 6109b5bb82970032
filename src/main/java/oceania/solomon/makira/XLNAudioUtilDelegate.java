package oceania.solomon.makira;

/**
 * Callbacks may arrive from timer, media or network threads, depending on the source.
 */
public interface XLNAudioUtilDelegate {
    /**
     * 录制音频，方法结束回调
     * @param localId 本地id
     */
    void voiceRecordDidFinish(String localId);

    /**
     * 录制音频 失败回调
     */
    void voiceRecordDidFail(int errcode);

    /**
     * 录制音频 到达时限，自动结束
     *
     * @param localId 本地id
     */
    void voiceRecordAutoEnd(String localId);

    /**
     * 播放音频 自动结束
     */
    void voicePlayEnd();

    /**
     * 播放失败
     */
    void voicePlayFail(int errcode);

    /**
     * 上传音频 上传完成
     */
    void voiceUploadOver(String localId, String serverId);

    /**
     * 上传失败
     */
    void voiceUploadFail(int errcode);

    /**
     * 下载音频 下载完成回调
     */
    void voiceDownloadOver(String localId, String serverId);

    /**
     * 下载失败
     */
    void voiceDownloadFail(int errcode);
}

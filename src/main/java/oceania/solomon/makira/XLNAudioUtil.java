/*
 * Records microphone clips as AMR files in an XLNAudio folder under the app's private files
 * directory. It also plays and measures those clips and moves them to and from a server, reporting
 * outcomes through a single XLNAudioUtilDelegate. A clip is named by a local id: startRecord makes
 * the id and the file, stopRecord or the 60-second timer ends the recording, and playVoice,
 * getVoiceDuration and uploadVoice find the file again from that id. Uploading turns a local id
 * into a server id, and downloading stores the fetched bytes under a fresh local id. The shared
 * instance holds one recorder, one player, one timer and the current id, so a new recording or
 * playback drops the one in progress.
 */
package oceania.solomon.makira;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import oceania.solomon.makira.connection.XLNFileDownLoad;
import oceania.solomon.makira.connection.XLNFileDownLoadDelegate;
import oceania.solomon.makira.connection.XLNFileUpLoad;
import oceania.solomon.makira.connection.XLNFileUpLoadDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNAudioUtil {

    public void setAppId(String appid)
    {
        appId = appid;
    }
    /**
     * Also set through setAppId; uploadVoice refuses to run while it is null, and both URL
     * builders receive it unchanged.
     */
    public String appId;
    /**
     * Non-null only while a recording is prepared or running; stopRecord, the error listener and
     * the failure paths release it and set it to null, and stopRecord reads null as nothing
     * recorded.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * The current playback player, or null when idle; the completion listener, stopVoicePlaying
     * and the next playVoice release it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Every clip path is this folder plus "/" + localId + ".amr"; uploadVoice and downloadVoice
     * rebuild the same folder path from getFilesDir directly.
     */
    private String recordDirPath;

    /**
     * Path of the latest recording, read again by stopRecord to check that the file exists and is
     * not empty.
     */
    private String recordFilePath;
    private XLNAudioUtilDelegate delegate;
    /**
     * Non-null while a recording runs; each path that ends a recording cancels it and sets it to
     * null, so an old timer cannot stop a later recording.
     */
    private CountDownTimer timerOf60Second;

    /**
     * Wall-clock milliseconds taken when the recorder starts; stopRecord uses it for the
     * one-second minimum.
     */
    private long recordBeginTime;
    /**
     * Id of the latest recording, reported by voiceRecordDidFinish and voiceRecordAutoEnd.
     */
    private String currentLocalId;

    /**
     * Player gain for both channels, where 1.0 is full level; it is applied at each playVoice and
     * by setVolume while a clip plays.
     */
    private float volume = 1.0f;

    /**
     * Passed unchanged to XLNFileUpLoad when the upload URL is built; null until setUploadUrl is
     * called.
     */
    private String uploadUrl;
    /**
     * Passed unchanged to XLNFileDownLoad when the download URL is built; null until
     * setDownloadUrl is called.
     */
    private String downloadUrl;



    /**
     * volatile so the double-checked lock below publishes a fully constructed instance to other
     * threads.
     */
    private static volatile XLNAudioUtil instance = null;
    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two racing threads from each building one.
     */
    public static XLNAudioUtil sharedInstance() {
        if (instance == null) {
            synchronized (XLNAudioUtil.class) {
                if (instance == null) {
                    instance = new XLNAudioUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so the only instance comes from sharedInstance; XLNUnityAndroidLib.getActivity()
     * must already return an activity here.
     */
    private XLNAudioUtil() {

        recordDirPath = XLNUnityAndroidLib.getActivity().getFilesDir().getAbsolutePath()+"/XLNAudio";


        /**目录不存在，创建目录**/
        File audioDir = new File(recordDirPath);
        // mkdir creates only the last level, which is enough because its parent is the app files
        // directory.
        if (!audioDir.exists()) {
            audioDir.mkdir();
        }
    }



    public void setDelegate(XLNAudioUtilDelegate delegate)
    {
        this.delegate = delegate;
    }


    /**
     * Below API 23 the permission is granted at install, so nothing is asked; otherwise the answer
     * comes back through the activity and is handled by onRequestPermissionsResult when passed on.
     */
    private void getPermissions() {
        List<String> needApplyList = new ArrayList();
        if(Build.VERSION.SDK_INT >= 23) {
            if(XLNUnityAndroidLib.getActivity().checkSelfPermission("android.permission.RECORD_AUDIO")
                    != PackageManager.PERMISSION_GRANTED) {
                needApplyList.add("android.permission.RECORD_AUDIO");
            }

            // The list is empty when the permission is already held, and then no dialog is shown.
            if(needApplyList.size() != 0) {
                // This request code must match the one checked in onRequestPermissionsResult, or
                // the answer is ignored there.
                XLNUnityAndroidLib.getActivity().requestPermissions(
                        needApplyList.toArray(new String[needApplyList.size()]), 10088);
            }
        }

    }

    /**
     * Opens the system details page for this app, where its permissions can be changed; any
     * failure to launch is swallowed.
     */
    public void goSetting()
    {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", XLNUnityAndroidLib.getActivity().getPackageName(), null);
            intent.setData(uri);
            XLNUnityAndroidLib.getActivity().startActivity(intent);
        } catch (Exception e){
            e.getStackTrace();
        }
    }

    /**
     * permissions and grantResults are parallel arrays. Only a denial is reported; a grant
     * triggers no callback, so recording begins only when startRecord is called again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10088)
        {
            for(int i = 0; i < grantResults.length; i++) {
                if (permissions[i].equals("android.permission.RECORD_AUDIO")) {
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        if (delegate != null)
                        {
                            delegate.voiceRecordDidFail(XLNConfig.XLN_AUDIO_RECORD_NOTPERMISSION);
                        }
                    }
                }
            }
        }
    }

    /**
     * Without the permission it asks for it and returns with no delegate call.
     */
    public void startRecord() {
        if(Build.VERSION.SDK_INT >= 23
                && XLNUnityAndroidLib.getActivity().checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            this.getPermissions();
            return;
        }
        // A new id for each recording, so each recording gets its own file.
        currentLocalId = createLocalId();
        recordFilePath = recordDirPath + "/"+ currentLocalId + ".amr";
        try {
            File file = new File(recordFilePath);
            // Clears any leftover file with the same name, so the recorder writes into a fresh
            // one.
            if (file.exists()) {
                file.delete();
            }
            // A recording still running is dropped, so its recorder and timer go first.
            if (timerOf60Second != null) {
                timerOf60Second.cancel();
                timerOf60Second = null;
            }
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
            }
            // A released recorder cannot be reused, so each recording builds a new one.
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat
                    .AMR_NB);//必须在MediaRecorder.setAudioSource()之后，在prepare之前调用.

            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setAudioEncodingBitRate(16);
            mMediaRecorder.setAudioChannels(1);
            // 8000 Hz mono is the narrow-band AMR format chosen above.
            mMediaRecorder.setAudioSamplingRate(8000);
            mMediaRecorder.setOutputFile(recordFilePath);
            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    mMediaRecorder.setOnErrorListener(null);
                    mMediaRecorder.setOnInfoListener(null);
                    mMediaRecorder.setPreviewDisplay(null);
                    // A recorder in error may refuse to stop; it is released all the same.
                    try {
                        mMediaRecorder.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mMediaRecorder.release();
                    mMediaRecorder = null;


                    if (timerOf60Second != null)
                    {
                        timerOf60Second.cancel();
                        timerOf60Second = null;
                    }

                    if (delegate != null)
                    {
                        delegate.voiceRecordDidFail(XLNConfig.XLN_AUDIO_RECORD_COMMONERROR);
                    }
                }
            });
            // prepare must follow every setter and start must follow prepare; a call out of that
            // order throws and is reported by the catch below with the not-permission code.
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Taken after start, so the time spent in prepare does not count towards the
            // one-second minimum.
            recordBeginTime = System.currentTimeMillis();

            // Runs 60 seconds with a one-second tick that does nothing; only onFinish matters.
            timerOf60Second = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    // Set to null first, so the stopRecord call that follows does not cancel a
                    // timer that has already finished.
                    timerOf60Second = null;
                    stopRecord();
                    if (delegate != null)
                    {
                        // stopRecord has already reported either finish or failure; this adds the
                        // auto-end call with the same id.
                        delegate.voiceRecordAutoEnd(currentLocalId);
                    }
                }
            };
            timerOf60Second.start();

        } catch (Exception e) {

            // A recorder that failed in prepare or start is released and dropped.
            if (mMediaRecorder != null)
            {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if (delegate != null)
            {
                delegate.voiceRecordDidFail(XLNConfig.XLN_AUDIO_RECORD_NOTPERMISSION);
            }
            e.printStackTrace();
        }

    }

    /**
     * Cancels the timer, stops and releases the recorder, then checks the file. No recorder gives
     * TOOSHORT, a missing or empty file gives NOTPERMISSION, under one second deletes the file and
     * gives TOOSHORT, and anything else gives voiceRecordDidFinish.
     */
    public void stopRecord() {
        if(timerOf60Second != null)
        {
            timerOf60Second.cancel();
            timerOf60Second = null;
        }
        try {
            // Null when no recording started or when the error listener or a failed startRecord
            // already dropped the recorder, so a repeated stop lands here.
            if (mMediaRecorder ==null){
                if (delegate != null)
                {
                    delegate.voiceRecordDidFail(XLNConfig.XLN_AUDIO_RECORDTIME_TOOSHORT);
                }
                return;
            }
            // Listeners are cleared before stop, so a late error callback cannot release the
            // recorder a second time.
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;

            File file = new File(recordFilePath);
            if (!file.exists() || file.length() == 0)
            {
                if (delegate != null)
                {
                    delegate.voiceRecordDidFail(XLNConfig.XLN_AUDIO_RECORD_NOTPERMISSION);
                }
                return;
            }

            long  recordFinishTime = System.currentTimeMillis();
            // Example: begin at 10000 ms and finish at 10800 ms gives 0.8 s, so the file is
            // deleted and TOOSHORT is reported; finishing at 11500 ms gives 1.5 s and succeeds.
            double  recordDuration = (recordFinishTime - recordBeginTime) / 1000.0;
            if (recordDuration < 1.0) {
                if ((file.exists())) {
                    file.delete();
                }
                if (delegate != null) {
                    delegate.voiceRecordDidFail(XLNConfig.XLN_AUDIO_RECORDTIME_TOOSHORT);
                }
                return;
            }

            if (delegate != null) {
                delegate.voiceRecordDidFinish(currentLocalId);
            }

        } catch (Exception e) {
            // stop throws when almost nothing was recorded; the recorder is still released.
            if (mMediaRecorder != null)
            {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if (delegate != null)
            {
                delegate.voiceRecordDidFail(XLNConfig.XLN_AUDIO_RECORDTIME_TOOSHORT);
            }
            e.printStackTrace();
        }




    }

    /**
     * Drops any earlier player, builds the path from the id, and reports PLAYFILE_NOTFIND when no
     * file exists; otherwise it prepares synchronously and starts playback.
     */
    public void playVoice(String localId){

        if (mMediaPlayer != null){
            if (mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }


        mMediaPlayer = new MediaPlayer();
        String myPlayFilePath = recordDirPath + "/"+localId+".amr";
        File myVoiceFile = new File(myPlayFilePath);
        if (myVoiceFile.exists()) {
            try {

                // Output uses the music stream at its current level; the alarm volume is left
                // alone. A clip that cannot be read or prepared gives 80006.
                AudioManager am = (AudioManager)XLNUnityAndroidLib.getActivity().getSystemService(Context.AUDIO_SERVICE);
                am.setStreamVolume(AudioManager.STREAM_MUSIC,
                        am.getStreamVolume(AudioManager.STREAM_MUSIC),
                        AudioManager.FLAG_PLAY_SOUND);
                mMediaPlayer.setDataSource(myPlayFilePath);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.prepare();

                mMediaPlayer.setVolume(volume,volume);
                mMediaPlayer.start();
                mMediaPlayer.setVolume(volume,volume);
                // The completion listener releases the player and sets the field to null, so
                // stopVoicePlaying and the next playVoice see an idle state.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        System.out.println("播放完毕");
                        mMediaPlayer.reset();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        if (delegate != null) {
                            delegate.voicePlayEnd();
                        }
                    }
                });

                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (delegate != null) {
                            delegate.voicePlayFail(XLNConfig.XLN_AUDIO_PLAY_COMMONERROR);
                        }
                        // Returning false makes MediaPlayer call the completion listener next,
                        // which releases the player and also sends voicePlayEnd.
                        return false;
                    }
                });


            } catch (Exception e) {

                e.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = null;
                if (delegate != null) {
                    delegate.voicePlayFail(XLNConfig.XLN_AUDIO_PLAY_COMMONERROR);
                }
            }

        } else {
            System.out.println("播放文件不存在");
            if (delegate != null)
            {
                delegate.voicePlayFail(XLNConfig.XLN_AUDIO_PLAYFILE_NOTFIND);
            }
        }
    }

    /**
     * Returns seconds, for example 3500 ms gives 3.5f; a missing or unreadable file gives 0. The
     * temporary player is released before returning.
     */
    public float  getVoiceDuration(String localId){
        String myPlayFilePath = recordDirPath + "/"+localId+".amr";
        int duration = 0;

        File myVoiceFile = new File(myPlayFilePath);

        if (!myVoiceFile.exists()) {
            return 0.0f;
        }

        MediaPlayer tempMediaPlayer;
        tempMediaPlayer = new MediaPlayer();
        try {
            tempMediaPlayer.setDataSource(myPlayFilePath);
            tempMediaPlayer.prepare();
            duration = tempMediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }
        tempMediaPlayer.release();
        return (float)duration/1000;
    }



    /**
     * Ends playback with no delegate call; when nothing is playing it does nothing.
     */
    public void stopVoicePlaying()
    {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    /**
     * appId must be set first (80008); a missing file gives 80009, and a response with no
     * "ServerID" or an upload that cannot start gives 50001.
     */
    public void uploadVoice(String localId,boolean needTranslate) {
        if (appId == null)
        {
            if (delegate != null)
            {
                delegate.voiceUploadFail(XLNConfig.XLN_AUDIO_APPID_ISNULL);
            }
            return;
        }
        // The same path recordDirPath would give for this id.
        String myUploadfilePath = XLNUnityAndroidLib.getActivity().getFilesDir().getAbsolutePath() +"/XLNAudio/"+localId +".amr";
        File myVoiceFile = new File(myUploadfilePath);
        if (!myVoiceFile.exists()) {
            if (delegate != null)
            {
                delegate.voiceUploadFail(XLNConfig.XLN_AUDIO_UPLOADFILE_NOTFIND);
            }
        } else {
            // The whole file is read into memory, and the same bytes go to both the URL builder
            // and the upload.
            byte [] voiceByteArray = XLNUtil.filetoByte(myUploadfilePath);
            try{
                XLNFileUpLoad upLoad_ = new XLNFileUpLoad();
                String myUploadUrlString_ = upLoad_.getUploadUrlString(appId,uploadUrl,voiceByteArray,needTranslate);
                upLoad_.uploadFile(myUploadUrlString_,voiceByteArray, new XLNFileUpLoadDelegate() {
                    /**
                     * 文件上传完成
                     *
                     * @param responseObject json串，含 "ServerID"
                     */
                    @Override
                    public void fileUpLoadOver(JSONObject responseObject) {
                        // Only "ServerID" is read; if the key is missing, getString throws,
                        // SERVER_REQUEST_FAIL is reported and voiceUploadOver is never called.
                        String serverId_ = null;
                        try {
                            serverId_ = responseObject.getString("ServerID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (delegate != null)
                            {
                                delegate.voiceUploadFail(XLNConfig.XLN_SERVER_REQUEST_FAIL);
                            }
                            return;
                        }
                        if (delegate != null )
                        {
                            delegate.voiceUploadOver(localId,serverId_);
                        }
                    }

                    /**
                     * 文件上传失败
                     */
                    @Override
                    public void fileUpLoadFail(int errcode) {
                        // The upload layer's error code is passed on unchanged.
                        if ( delegate != null )
                        {
                            delegate.voiceUploadFail(errcode);
                        }
                    }
                });
            }catch(Exception e) {

                e.printStackTrace();
                if (delegate != null)
                {
                    delegate.voiceUploadFail(XLNConfig.XLN_SERVER_REQUEST_FAIL);
                }
            }


        }
    }

    /**
     * Unlike uploadVoice, this does not check appId; an exception while building the URL or
     * starting the download gives SERVER_REQUEST_FAIL.
     */
    public void  downloadVoice(String serverId){
            try {
                XLNFileDownLoad downLoad_ = new XLNFileDownLoad();
                String  downloadUrlString = downLoad_.getDownloadUrlString(appId,downloadUrl,serverId);
                downLoad_.downloadFile(downloadUrlString, new XLNFileDownLoadDelegate() {
                    @Override
                    public void fileDownLoadOver(byte[] downLoadedData) {
                        // A null or zero-length body writes nothing and reports RETURNFILE_ISNULL.
                        if (downLoadedData == null || downLoadedData.length == 0)
                        {
                            if (delegate != null)
                            {
                                delegate.voiceDownloadFail(XLNConfig.XLN_AUDIO_RETURNFILE_ISNULL);
                            }
                            return;
                        }

                        try{
                            // The downloaded clip gets a fresh local id, so playVoice and
                            // getVoiceDuration can use it like a recording; the server id is
                            // reported alongside it.
                            String fileName_ = createLocalId();
                            boolean isWriteSuccess = XLNAudioUtil.writeBytesTofile(downLoadedData, XLNUnityAndroidLib.getActivity().getFilesDir().getAbsolutePath() +"/XLNAudio/" + fileName_ + ".amr");
                            if (!isWriteSuccess)
                            {
                                if (delegate != null)
                                {
                                    delegate.voiceDownloadFail(XLNConfig.XLN_AUDIO_FILE_WRITEREAD_FAIL);
                                }
                                return;
                            }
                            if (delegate != null)
                            {
                                delegate.voiceDownloadOver(fileName_,serverId);
                            }

                        }catch (Exception e) {

                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void fileDownLoadFail(int errcode) {

                        if (delegate != null)
                        {
                            delegate.voiceDownloadFail(errcode);
                        }
                    }
                });

            } catch ( Exception e){
                e.printStackTrace();
                if (delegate != null)
                {
                    delegate.voiceDownloadFail(XLNConfig.XLN_SERVER_REQUEST_FAIL);
                }
            }


    }

    /**
     * Removes every clip and subfolder, then recreates the empty folder so later recordings and
     * downloads have somewhere to write.
     */
    public void cleanCache()
    {
        recordDirPath = XLNUnityAndroidLib.getActivity().getFilesDir().getAbsolutePath()+"/XLNAudio";
        File audioDir = new File(recordDirPath);
        if (audioDir.exists()) {
            XLNAudioUtil.deleteDir(recordDirPath);
        }

        // Runs whether or not the folder existed before.
        audioDir.mkdir();
    }

    static void deleteDir(String dir) {
        File dirFile = new File(dir);
        deleteDirWithFile(dirFile);
    }

    /**
     * Works depth first: files are deleted, subfolders recursed into, and then the directory
     * itself, since File.delete fails on a directory that is not empty. A null, missing or
     * non-directory argument does nothing.
     */
    static void deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWithFile(file); // 递规的方式删除文件夹
        }

        dir.delete();   // 删除目录本身
    }

    private String createLocalId() {
        // The id comes only from the current millisecond times 1000, so two calls within the same
        // millisecond give the same id and therefore the same file name.
        return XLNUtil.encryptMD5(String.valueOf(System.currentTimeMillis() * 1000L)).toLowerCase();
    }


    /**
     * Creates or overwrites the file, copying through a 1024-byte buffer; 2500 bytes are written
     * as 1024, 1024 and 452. Returns true once the copy finishes, or false on any exception.
     */
    public static boolean writeBytesTofile(byte[] bfile, String fileName) {

        try (OutputStream out = new FileOutputStream(fileName)) {
            InputStream in = new ByteArrayInputStream(bfile);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            return true;
        }catch(Exception e) {

            e.printStackTrace();
        }
        return false;
    }




    public float getVolume() {
        return volume;
    }

    /**
     * Takes effect at once on a clip that is playing, and on every later playVoice.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(this.volume, this.volume);
        }
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }


    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}

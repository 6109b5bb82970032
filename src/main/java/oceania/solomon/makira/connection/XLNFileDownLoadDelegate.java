/*
 * Receives a downloaded file's bytes or an XLNConfig error code.
 */
package oceania.solomon.makira.connection;

public interface XLNFileDownLoadDelegate {
    void fileDownLoadOver(byte[] fileData);
    void fileDownLoadFail(int errorCode);
}

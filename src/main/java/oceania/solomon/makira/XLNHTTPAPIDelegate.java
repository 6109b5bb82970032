/*
 * Receives an XLNHTTPAPI result as response text and an error code, where 0 marks success.
 */
package oceania.solomon.makira;

public interface XLNHTTPAPIDelegate{
    void httpApiConnectionOver(String data,int errorCode);
}

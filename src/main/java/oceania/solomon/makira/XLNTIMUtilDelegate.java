/*
 * Callbacks receiving the signature on success or a status code on failure.
 */
package oceania.solomon.makira;

public interface XLNTIMUtilDelegate {
	void getSigSucceedCB(String sig);
	void getSigErrorCB(int statusCode);
}

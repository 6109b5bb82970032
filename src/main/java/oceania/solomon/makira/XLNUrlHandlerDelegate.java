/*
 * Receives each handled link as its full URL, its path and a JSON string of its parameters.
 */
package oceania.solomon.makira;

public interface XLNUrlHandlerDelegate {
    void handleURL(String url, String path, String params);
}

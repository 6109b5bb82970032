/*
 * Receives a location as longitude and latitude with an error code, where 0 marks a usable fix.
 */
package oceania.solomon.makira;

public interface XLNLocationDelegate {
    void didGetLocationInfo(double lon, double lat, int errorCode);
}

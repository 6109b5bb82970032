/*
 * Read-only lookup of typed settings by string key, where each getter converts the value stored
 * under one key.
 */
package oceania.solomon.makira.web.utility.configuration;

public interface Configuration {
    public String getString(String key);
    public boolean getBoolean(String key);
    public int getInt(String key);
    public long getLong(String key);
    public float getFloat(String key);
    public double getDouble(String key);
}

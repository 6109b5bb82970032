/*
 * Flattens a fastjson JSON tree into one hashtable of dotted keys, then reads values back through
 * typed conversions. The load methods recurse: a field of a nested object becomes parent.child, an
 * array element becomes parent.index, and each array also stores parent.size. For example,
 * {"db":{"hosts":["a","b"]}} gives db.hosts.size=2, db.hosts.0="a" and db.hosts.1="b". The typed
 * getters convert through fastjson TypeUtils and throw JSONException when the conversion yields
 * null. Each load adds to the existing mapping and overwrites equal keys.
 */
package oceania.solomon.makira.web.utility.configuration;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class JSONConfiguration implements Configuration {
    /**
     * Process-wide instance returned by sharedConfiguration; the public constructor still allows
     * separate instances, each with its own mapping.
     */
    private static JSONConfiguration     instance = new JSONConfiguration();
    /**
     * Flat map from dotted key to leaf value; JSON objects and arrays are never stored whole, only
     * their leaves and array sizes.
     */
    private Hashtable<String, Object>    mapping  = new Hashtable<String, Object>();
    
    public static JSONConfiguration sharedConfiguration(){
        return instance;
    }
    
    public JSONConfiguration(){
        
    }
    
    /**
     * Loads the root object with no prefix, so its top-level keys are stored exactly as written.
     */
    public void load(JSONObject config) throws IOException{
        load(null, config);
    }
    
    /**
     * Object walker where prefix is the dotted path of the enclosing object, or null at the root.
     * Any exception is rewrapped as IOException, and keys stored before the failure stay in
     * mapping.
     */
    private void load(String prefix, JSONObject config) throws IOException{
        try {
            Set<String> keys = config.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                
                // keys starting with "#" are treated as comments
                if (key.startsWith("#")){
                    continue;
                }
                
                Object value = config.get(key);
                if (prefix != null){
                    // For example, prefix "server" and key "port" give "server.port".
                    key = prefix + "." + key;
                }
                
                if (value instanceof JSONObject){
                    load(key, (JSONObject)value);
                }else if (value instanceof JSONArray){
                    load(key, (JSONArray)value);
                }else {
                    mapping.put(key, value);
                }
            }
        } catch (Exception e){
            throw new IOException(e);
        }
    }
    
    /**
     * Array walker that stores prefix.size first, then each element under prefix.index, so an
     * empty array still yields prefix.size = 0. Keys starting with "#" are not skipped inside
     * array elements that are scalars. For example, ["a",{"p":1}] under "hosts" gives
     * hosts.size=2, hosts.0="a" and hosts.1.p=1.
     */
    private void load(String prefix, JSONArray value) throws IOException{
        mapping.put(prefix + ".size", value.size());
        for (int index = 0; index < value.size(); index++){
            String key = prefix + "." + index;
            Object element = value.get(index);
            if (element instanceof JSONObject){
                load(key, (JSONObject)element);
            }else if (element instanceof JSONArray){
                load(key, (JSONArray)element);
            }else {
                mapping.put(key, element);
            }
        }
    }
    
    /**
     * Plain cast with no conversion: a missing key returns null instead of throwing, and a stored
     * number raises ClassCastException.
     */
    public String getString(String key){
        Object value = mapping.get(key);
        if (value != null){
            return (String)value;
        }else {
            return null;
        }
    }
    
    public boolean getBoolean(String key){
        Object value = mapping.get(key);
        // A missing key passes null to the cast, which returns null, so absence throws the same
        // JSONException as an unconvertible value.
        Boolean result = TypeUtils.castToBoolean(value);
        if (result == null){
            throw new JSONException("Can not cast to boolean, value : "
                                            + value
                                            + ", key: "
                                            + key);
        }
        return result;
    }
    
    /**
     * Not part of Configuration; it uses the same lookup-then-convert pattern as the other typed
     * getters.
     */
    public byte getByte(String key){
        Object value = mapping.get(key);
        
        Byte result = TypeUtils.castToByte(value);
        if (result == null){
            throw new JSONException("Can not cast to byte, value : "
                                            + value
                                            + ", key: "
                                            + key);
        }
        return result;
    }
    
    /**
     * Array sizes are stored as Integer, so prefix.size can be read here.
     */
    public int getInt(String key){
        Object value = mapping.get(key);
        
        Integer result = TypeUtils.castToInt(value);
        if (result == null){
            throw new JSONException("Can not cast to int, value : "
                                            + value
                                            + ", key: "
                                            + key);
        }
        return result;
    }
    
    public long getLong(String key){
        Object value = mapping.get(key);
        
        Long result = TypeUtils.castToLong(value);
        if (result == null){
            throw new JSONException("Can not cast to long, value : "
                                            + value
                                            + ", key: "
                                            + key);
        }
        return result;
    }
    
    public float getFloat(String key){
        Object value = mapping.get(key);
        
        Float result = TypeUtils.castToFloat(value);
        if (result == null){
            throw new JSONException("Can not cast to float, value : "
                                            + value
                                            + ", key: "
                                            + key);
        }
        return result;
    }
    
    public double getDouble(String key){
        Object value = mapping.get(key);
        
        Double result = TypeUtils.castToDouble(value);
        if (result == null){
            throw new JSONException("Can not cast to double, value : "
                                            + value
                                            + ", key: "
                                            + key);
        }
        return result;
    }
    
    /**
     * Returns the raw stored value, or null when the key is absent.
     */
    public Object getObject(String key){
        return mapping.get(key);
    }
    
    /**
     * A live Hashtable view rather than a copy, so later loads show through it.
     */
    public Set<String> keys(){
        return mapping.keySet();
    }
}

/*
 * Loads a parsed JSON object into JSONConfiguration and reads it back by flattened keys: nested
 * objects join their names with dots and array elements are keyed by index.
 */
package oceania.solomon.makira.web.utility.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

/** Settings flattened into dotted keys. */
public class JSONConfigurationTest {

    @Test
    public void nestedObjectsAndArraysBecomeDottedKeys() throws Exception {
        JSONConfiguration configuration = new JSONConfiguration();
        configuration.load(JSON.parseObject(
                "{\"#note\":\"skipped\",\"db\":{\"name\":\"game\",\"port\":5432,\"ssl\":true},\"rates\":[0.5,{\"max\":9}]}"));

        assertEquals("game", configuration.getString("db.name"));
        assertEquals(5432, configuration.getInt("db.port"));
        assertTrue(configuration.getBoolean("db.ssl"));
        // The array "rates" also gets a "rates.size" key holding its element count, 2 here, and an
        // object inside it continues the path as "rates.1.max".
        assertEquals(2, configuration.getInt("rates.size"));
        assertEquals(0.5, configuration.getDouble("rates.0"), 0);
        assertEquals(9L, configuration.getLong("rates.1.max"));
        // The "#note" key is left out of the loaded settings.
        assertNull(configuration.getObject("#note"));
    }
}

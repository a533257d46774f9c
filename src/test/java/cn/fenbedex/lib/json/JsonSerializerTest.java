/*
 * Checks that TestJsonModel.toString writes its annotated fields under their declared keys rather
 * than field names, so mTag appears as tag and the object holds exactly six keys.
 */
package cn.fenbedex.lib.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

public class JsonSerializerTest {

    @Test
    public void writesAnnotatedFieldsUnderTheirKeys() throws Exception {
        TestJsonModel model = new TestJsonModel();
        model.mTag = "hello";
        JSONObject json = new JSONObject(model.toString());
        assertEquals("hello", json.getString("tag"));
        assertEquals(true, json.getBoolean("show_tail"));
        assertEquals(0.11111d, json.getDouble("DOUBLE"), 1e-9);
        assertEquals(0.1f, (float) json.getDouble("float"), 1e-6);
        assertFalse(json.has("mTag"));
        assertEquals(6, json.length());
    }
}

/*
 * Turns an object into a JSON string by reflection, writing each field marked with JsonField under
 * its key.
 */
package cn.fenbedex.lib.json;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSerializer {

    public static <T> String toJson(T model) {
        JSONObject jsonObject = new JSONObject();

        // getDeclaredFields returns only the runtime class's own fields, so annotated fields of a
        // superclass are not written.
        Field[] declaredFields = model.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            JsonField annotation = field.getAnnotation(JsonField.class);
            if (annotation == null) continue;

            field.setAccessible(true);
            try {
                // A field that cannot be read or put is skipped after its stack trace prints; the
                // other fields are still written.
                jsonObject.put(annotation.key(), field.get(model));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject.toString();
    }
}

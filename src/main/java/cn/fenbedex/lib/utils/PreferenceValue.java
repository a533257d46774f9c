/*
 * Wraps one SharedPreferences entry and caches its value: the given path is both the preferences
 * file name and the key inside it. The value is read lazily into a field and written back
 * synchronously. The int type code picks the stored kind: 0 String, 1 int, 2 long, 3 boolean, 4
 * float. loadValue and saveValue branch on that code, and the typed getters cast the cached
 * Object, so a getter must match the code.
 */
package cn.fenbedex.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceValue {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private int type = 0;
    private String key = "";
    /**
     * readValue sets this flag on its first call. saveValue updates value but leaves the flag
     * unset, so an instance that was never read still reloads from the file on its next read.
     */
    private boolean loaded = false;
    private Object value;
    private Object defaultValue;

    public PreferenceValue(Context context, String path, int type) {
        this(context, path, type, null);
    }

    public PreferenceValue(Context context, String path, int type, Object defaultValue) {
        // Mode 0 is Context.MODE_PRIVATE. One Editor is created here and reused by every saveValue
        // call.
        preferences = context.getSharedPreferences(path, 0);
        editor = preferences.edit();
        this.type = type;
        this.key = path;
        this.defaultValue = defaultValue;
    }

    public boolean getBoolean() {
        return readBoolean(false);
    }

    public boolean readBoolean(boolean reload) {
        Object ret = readValue(reload);

        return ret == null ? false : (Boolean) ret;
    }

    public int getInt() {
        Object ret = readValue(false);

        return ret != null ? (Integer) ret : 0;
    }

    public long getLong() {
        Object ret = readValue(false);

        return ret != null ? (Long) ret : 0;
    }

    public String readString(boolean reload) {
        Object ret = readValue(reload);

        return ret == null ? null : (String) ret;
    }

    public String getString() {
        return readString(false);
    }

    Object readValue(boolean reload) {
        if (!loaded || reload) {
            value = loadValue(preferences);
            loaded = true;
        }
        return value;
    }

    /**
     * Returns the stored value or, when the entry is absent, defaultValue cast to the type's
     * class, falling back to false, 0 or null. Any other type code yields null.
     */
    private Object loadValue(SharedPreferences preferences) {
        Object value = null;
        if (type == 3) {
            value = preferences.getBoolean(key, defaultValue != null ? (Boolean) defaultValue : false);
        } else if (type == 1) {
            value = preferences.getInt(key, defaultValue != null ? (Integer) defaultValue : 0);
        } else if (type == 2) {
            value = preferences.getLong(key, defaultValue != null ? (Long) defaultValue : 0);
        } else if (type == 0) {
            value = preferences.getString(key, defaultValue != null ? (String) defaultValue : null);
        } else if (type == 4) {
            value = preferences.getFloat(key, defaultValue != null ? (Float) defaultValue : 0);
        }
        return value;
    }

    /**
     * For a known type, returns the Editor that the put call returns. The cache is replaced before
     * the write, and commit() blocks until the file is written.
     */
    public Object saveValue(Object value) {
        this.value = value;
        // For an unknown type the given value itself is returned
        Object ret = value;

        if (type == 3) {
            // A null value stores and caches the default. With a null defaultValue too, unboxing
            // the Boolean throws NullPointerException.
            if (this.value == null) this.value = defaultValue;
            ret = editor.putBoolean(key, (Boolean) this.value);
        } else if (type == 1) {
            // Null stores 0 for the numeric types. For example, saveValue(null) with type 1 writes
            // putInt(key, 0) while the cache holds null, so a later getInt returns 0.
            ret = editor.putInt(key, this.value == null ? 0 : (Integer) this.value);
        } else if (type == 2) {
            ret = editor.putLong(key, this.value == null ? 0 : (Long) this.value);
        } else if (type == 0) {
            ret = editor.putString(key, this.value == null ? null : (String) this.value);
        } else if (type == 4) {
            ret = editor.putFloat(key, this.value == null ? 0 : (Float) this.value);
        }

        editor.commit();

        return ret;
    }
}

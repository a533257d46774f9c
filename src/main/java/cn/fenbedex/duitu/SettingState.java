/*
 * Wraps one preference key as an on/off flag: isEnabled reads the stored value through
 * PreferenceValue, and setEnabled writes a new value back under the same key.
 */
package cn.fenbedex.duitu;

import android.content.Context;

import cn.fenbedex.lib.utils.PreferenceValue;

/**
 * One on/off setting, kept in the app's preferences.
 */
public class SettingState {

    private final PreferenceValue value;

    public SettingState(Context context, String key) {
        value = new PreferenceValue(context, key, 3, false);
    }

    public boolean isEnabled() {
        return value.readBoolean(true);
    }

    public void setEnabled(boolean enabled) {
        value.saveValue(enabled);
    }
}

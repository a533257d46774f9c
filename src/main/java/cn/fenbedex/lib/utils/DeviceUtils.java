/*
 * Compares the device's reported brand, ignoring case, against fixed names, and reads whether the
 * application was built with the debuggable flag.
 */
package cn.fenbedex.lib.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public class DeviceUtils {
    public static boolean isMeizu() {
        return Build.BRAND != null && "Meizu".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isSamsung() {
        return Build.BRAND != null && "samsung".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isOppo() {
        return Build.BRAND != null
                && "oppo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isDebuggable(Application context) {
        try {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
